/*
 * Stand-in for MicroEmulator 2.0.4's Sprite, for the tests and the README's run only; it never
 * goes into the MIDlet jar, as a phone brings its own. MicroEmulator's pixel-level collision
 * finds a frame's place in the image by the number of rows where it needs the number of
 * columns, so a spaceship's right half (frame 1) throws there. Written from MIDP 2.0's rules,
 * with only the members that myGameCanvas calls.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT270 = 6;

    private Image image;
    private int frameWidth, frameHeight, frameCount, frame, refX, refY,
            transform = TRANS_NONE;

    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        setImage(image, frameWidth, frameHeight);
    }

    //frames are cut left to right, then top to bottom; the sequence follows them
    public void setImage(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        frameCount = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
        frame = 0;
        fitSize();
    }

    /**
     * Any index is taken here; MIDP's Sprite throws IndexOutOfBoundsException for one outside the
     * frame sequence.
     */
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getFrameSequenceLength() {
        return frameCount;
    }

    public void defineReferencePixel(int x, int y) {
        refX = x;
        refY = y;
    }

    public void setRefPixelPosition(int x, int y) {
        setPosition(x - shownX(refX, refY), y - shownY(refX, refY));
    }

    public int getRefPixelX() {
        return getX() + shownX(refX, refY);
    }

    public int getRefPixelY() {
        return getY() + shownY(refX, refY);
    }

    //the reference pixel keeps its place on the screen
    public void setTransform(int transform) {
        int x = getRefPixelX(), y = getRefPixelY();
        this.transform = transform;
        fitSize();
        setRefPixelPosition(x, y);
    }

    /**
     * This draws even a hidden sprite, unlike MIDP, which paints only a visible one.
     */
    public final void paint(Graphics g) {
        g.drawRegion(image, frameLeft(), frameTop(), frameWidth, frameHeight,
                transform, getX(), getY(), Graphics.TOP | Graphics.LEFT);
    }

    public final boolean collidesWith(Image image, int x, int y, boolean pixelLevel) {
        return collidesWith(image, x, y, image.getWidth(), image.getHeight(), pixelLevel);
    }

    public final boolean collidesWith(Sprite s, boolean pixelLevel) {
        return collidesWith(s, s.getX(), s.getY(), s.getWidth(), s.getHeight(), pixelLevel);
    }

    //bounds first; at pixel level, some pixel opaque in both
    private boolean collidesWith(Object other, int x, int y, int width, int height,
            boolean pixelLevel) {
        // Visibility is not checked here, while in MIDP a hidden sprite never collides.
        int left = Math.max(getX(), x), top = Math.max(getY(), y),
                right = Math.min(getX() + getWidth(), x + width),
                bottom = Math.min(getY() + getHeight(), y + height);
        if (left >= right || top >= bottom) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] own = shownPixels(), pixels;
        if (other instanceof Sprite) {
            pixels = ((Sprite) other).shownPixels();
        } else {
            pixels = new int[width * height];
            ((Image) other).getRGB(pixels, 0, width, 0, 0, width, height);
        }
        for (int j = top; j < bottom; j++) {
            for (int i = left; i < right; i++) {
                if ((own[(j - getY()) * getWidth() + i - getX()] >>> 24) != 0
                        && (pixels[(j - y) * width + i - x] >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    //the current frame's pixels as they are shown, row by row
    private int[] shownPixels() {
        int[] raw = new int[frameWidth * frameHeight], shown = new int[raw.length];
        image.getRGB(raw, 0, frameWidth, frameLeft(), frameTop(), frameWidth, frameHeight);
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                shown[shownY(x, y) * getWidth() + shownX(x, y)] = raw[y * frameWidth + x];
            }
        }
        return shown;
    }

    private int frameLeft() {
        return frame % (image.getWidth() / frameWidth) * frameWidth;
    }

    private int frameTop() {
        return frame / (image.getWidth() / frameWidth) * frameHeight;
    }

    private void fitSize() {
        if (transform == TRANS_ROT90 || transform == TRANS_ROT270) {
            setSize(frameHeight, frameWidth);
        } else {
            setSize(frameWidth, frameHeight);
        }
    }

    //where the frame's pixel (x, y) is shown once turned clockwise
    private int shownX(int x, int y) {
        switch (transform) {
            case TRANS_ROT90: return frameHeight - 1 - y;
            case TRANS_ROT180: return frameWidth - 1 - x;
            case TRANS_ROT270: return y;
            default: return x;
        }
    }

    private int shownY(int x, int y) {
        switch (transform) {
            case TRANS_ROT90: return x;
            case TRANS_ROT180: return frameHeight - 1 - y;
            case TRANS_ROT270: return frameWidth - 1 - x;
            default: return y;
        }
    }
}
