/*
 * Runs a falling-object shooter game on a GameCanvas. A worker thread started in showNotify first
 * rotates through three attract screens. It then plays rounds until lives run out, and finally
 * shows a game-over screen with initials entry that saves a top-five table in a record store. All
 * drawing goes to the off-screen gameImage through g, and paint only copies that image, so each
 * drawing step needs a repaint before it shows. The worker thread and the UI callbacks (pointer
 * events and commandAction) share fields such as clicked, paused, stillPlaying, lives and
 * gunDirectionCode, and that is how touches and menu commands steer the loops. Thirty parallel
 * slots hold falling objects, and a type of 0 marks a free slot.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class myGameCanvas extends GameCanvas implements CommandListener, Runnable {

    private Thread thread;
    /**
     * g draws into the off-screen gameImage for the whole life of the canvas; bulletGraphics is
     * used only once, to fill the bullet image.
     */
    Graphics g, bulletGraphics;
    /**
     * Only indexes 1 and 2 of asteroidImage are loaded, matching the non-zero asteroidType codes,
     * so a slot's type can index this array directly.
     */
    Image gameImage, gunImage, bullet, asteroidImage[] = new Image[3],
            title, sensor;
    Display display;
    /**
     * screenShown picks the attract screen (0 title, 1 point values, 2 high scores);
     * gunDirectionCode is a key mask set by touches that overrides getKeyStates;
     * positionX/positionY hold the last touch, with (0,0) meaning released.
     */
    int width, height, gunLocationVertical, gunLocation,
            bulletX, bulletY, score = 0, lives = 0, topOfGame,
            asteroidType[] = new int[30], asteroidDirection[] = new int[30],
            asteroidSpeed[] = new int[30],
            cycleCounter = 0, cycleCounterTarget = 0, gunDirectionCode = 0,
            centerX, centerY, positionX = 0, positionY = 0,
            highScore[] = new int[5], initialIndex, screenShown = 0;
    /**
     * Start time of the 6-second attract-screen timer.
     */
    long currentTime;
    /**
     * initials and highScore are parallel and kept in descending score order, index 0 best;
     * newInitials is the three-character entry being edited.
     */
    String initials[] = new String[5],
           newInitials;
    /**
     * letter holds 30 tiles: indexes 0 to 27 match the characters of alphabet, 28 is backspace and
     * 29 is END.
     */
    Sprite gun, asteroid[] = new Sprite[30],
            letter[] = new Sprite[30], leftSide, rightSide;
    /**
     * These flags are written by UI callbacks and polled by the worker thread's loops, which is
     * why they are volatile.
     */
    volatile boolean stillPlaying, bulletShooting, rapidFire = false, upAlreadyPressed,
            clicked = false, gameExited = false,
            extraLife, paused, titlePaused;
    /**
     * 28 characters; a character's index here is also the index of its tile in letter.
     */
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ.-";
    /**
     * The menu swaps sets: at the title it shows Controls, Clear Scores, About, Exit and AutoFire.
     * In play, Pause replaces the first four. While paused, Resume replaces AutoFire and End Game
     * plus the title items come back.
     */
    Command Pause = new Command("Pause", Command.ITEM, 0);
    Command Controls = new Command("Controls", Command.ITEM, 0);
    Command EndGame = new Command("End Game", Command.ITEM, 1);
    Command ClearScores = new Command("Clear Scores", Command.ITEM, 2);
    Command About = new Command("About", Command.ITEM, 3);
    Command Exit = new Command("Exit", Command.ITEM, 4);
    Command AutoFire = new Command("AutoFire", Command.EXIT, 0);
    Command Resume = new Command("Resume", Command.EXIT, 0);

    /**
     * suppKey goes straight to GameCanvas. The constructor builds the off-screen buffer, the gun,
     * bullet, letter tiles and object images once, so every later draw reuses them.
     */
    public myGameCanvas(boolean suppKey) {
        super(suppKey);

        setCommandListener(this);
        addCommand(Controls);
        addCommand(ClearScores);
        addCommand(About);
        addCommand(Exit);
        addCommand(AutoFire);

        height = getHeight();
        width = getWidth();
        // Off-screen buffer the size of the canvas, cleared to black; everything is composed here
        // before paint copies it out.
        gameImage = Image.createImage(width, height);
        g = gameImage.getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);

        try {
            // Screens wider than 200 pixels get the large art; the same threshold also picks the
            // frame delay in play.
            if (width > 200) {
                gunImage = Image.createImage("/biggun.png");
            } else {
                gunImage = Image.createImage("/smallgun.png");
            }
            title = Image.createImage("/title.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        gun = new Sprite(gunImage);

        // Centring the reference pixel lets the gun be placed by its centre; the vertical position
        // of height minus half the gun height puts its bottom edge on the bottom of the screen.
        gun.defineReferencePixel(gun.getWidth() / 2, gun.getHeight() / 2);
        gunLocation = width / 2;
        gunLocationVertical = height - (gun.getHeight() / 2);
        gun.setRefPixelPosition(gunLocation, gunLocationVertical);

        // The 5x15 yellow bullet image is both drawn and passed to collidesWith as the bullet's
        // shape.
        bullet = Image.createImage(5, 15);
        bulletGraphics = bullet.getGraphics();
        bulletGraphics.setColor(255, 255, 0);
        bulletGraphics.fillRect(0, 0, bullet.getWidth(), bullet.getHeight());

        // The status bar (score and lives) takes one line of the default font, and the play area
        // starts below it.
        topOfGame = g.getFont().getHeight();

        //load up font images
        int fontSize = g.getFont().getHeight(), fontPadding = 2;
        // Each character is rendered red on black into a square tile of font height plus 2; for a
        // 14-pixel font that is 16x16. Equal widths let the entry grid line up five per row.
        for (int i = 0; i < alphabet.length(); i++) {
            Image tempImage = Image.createImage(fontSize + fontPadding,
                    fontSize + fontPadding);
            Graphics tempGraphics = tempImage.getGraphics();
            tempGraphics.setColor(0, 0, 0);
            tempGraphics.fillRect(0, 0, fontSize + fontPadding,
                    fontSize + fontPadding);
            tempGraphics.setColor(255, 0, 0);
            tempGraphics.drawString(String.valueOf(alphabet.charAt(i)),
                    tempImage.getWidth() / 2, 1,
                    Graphics.HCENTER | Graphics.TOP);
            letter[i] = new Sprite(tempImage);
        }

        //backspace
        Image tempImage = Image.createImage(fontSize + fontPadding,
                fontSize + fontPadding);
        Graphics tempGraphics = tempImage.getGraphics();
        tempGraphics.setColor(0, 0, 0);
        tempGraphics.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
        tempGraphics.setColor(255, 0, 0);
        tempGraphics.drawLine(1, tempImage.getHeight() / 2,
                5, tempImage.getHeight() / 2 - 4);
        tempGraphics.drawLine(1, tempImage.getHeight() / 2,
                5, tempImage.getHeight() / 2 + 4);
        tempGraphics.drawLine(1, tempImage.getHeight() / 2,
                11, tempImage.getHeight() / 2);
        letter[28] = new Sprite(tempImage);

        //end
        tempImage = Image.createImage((fontSize * 2) + fontPadding,
                fontSize + fontPadding);
        tempGraphics = tempImage.getGraphics();
        tempGraphics.setColor(0, 0, 0);
        tempGraphics.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
        tempGraphics.setColor(255, 0, 0);
        tempGraphics.drawString("END", 1, 1,
                Graphics.TOP | Graphics.LEFT);
        letter[29] = new Sprite(tempImage);


        try {
            if (width > 200) {
                asteroidImage[1] = Image.createImage("/round.png");
                asteroidImage[2] = Image.createImage("/long.png");
            } else {
                asteroidImage[1] = Image.createImage("/roundsmall.png");
                asteroidImage[2] = Image.createImage("/longsmall.png");
            }
            sensor = Image.createImage("/sensor.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Splitting the long image into two half-width frames gives frame 0 as its left half and
        // frame 1 as its right half; these two sprites are only used on the point-value screen.
        leftSide = new Sprite(asteroidImage[2],
                asteroidImage[2].getWidth() / 2, asteroidImage[2].getHeight());
        rightSide = new Sprite(asteroidImage[2],
                asteroidImage[2].getWidth() / 2, asteroidImage[2].getHeight());
        leftSide.setFrame(0);
        // A bottom-left reference pixel makes setRefPixelPosition place each half by its
        // bottom-left corner, matching the BOTTOM|LEFT anchors of the text beside it.
        leftSide.defineReferencePixel(0, leftSide.getHeight() - 1);
        rightSide.setFrame(1);
        rightSide.defineReferencePixel(0, rightSide.getHeight() - 1);
    }

    /**
     * The worker thread is created only on the first show; later shows only clear titlePaused so
     * the attract loop continues.
     */
    protected void showNotify() { //start thread the first time the screen is displayed
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }

        titlePaused = false;
    }

    /**
     * Only the attract loop spins on titlePaused; the game loop is held by paused instead.
     */
    protected void hideNotify() { //pause title loop when screen is hidden
        titlePaused = true;
    }

    /**
     * Each pass of the outer loop is one visit to the title: attract screens until FIRE or a
     * touch, then rounds until lives reach 0, then game over.
     */
    public void run() {
        while (!gameExited) { //back at the title
            // Clears all 30 slots so nothing from the previous game is drawn or collided with.
            for (int i = 0; i <= 29; i++) {
                asteroidType[i] = 0;
                asteroidDirection[i] = 0;
                asteroidSpeed[i] = 0;
            }
            // Re-read each pass so a score saved by gameOver appears on the high-score screen.
            getHighScores(); //get the current high scores

            //show title screen
            if (screenShown == 0) {
                drawTitle();
            }

            //show point values screen
            if (screenShown == 1) {
                drawPointValues();
            }

            //show high scores screen
            if (screenShown == 2) {
                drawHighScores();
            }

            clicked = false; //wait for player to click or press key
            currentTime = System.currentTimeMillis(); //start the 6-second timer
            titlePaused = false;

            // The key state is compared with ==, so FIRE starts the game only when no other key is
            // held with it; clicked is set by pointerPressed.
            while (getKeyStates() != FIRE_PRESSED && !clicked) {
                // Spins while the screen is hidden; the timer keeps counting, so on return a
                // screen older than 6 seconds is replaced at once.
                while (titlePaused) { }
                //if we run 6 seconds switch scene
                if (System.currentTimeMillis() >= currentTime + 6000) {
                    // Advances the attract screen after 6000 ms, wrapping 2 back to 0.
                    screenShown++;

                    //it goes title, point values, high scores,
                    //then back to title
                    if (screenShown > 2) {
                        screenShown = 0;
                    }

                    //show title screen
                    if (screenShown == 0) {
                        drawTitle();
                    }

                    //show point values screen
                    if (screenShown == 1) {
                        drawPointValues();
                    }

                    //show high scores screen
                    if (screenShown == 2) {
                        drawHighScores();
                    }

                    //restart the 6-second timer
                    currentTime = System.currentTimeMillis();
                }
            }

            //remove nonessential commands like "Controls", "Clear Scores",
            //etc because they have no use in the game;
            //add "Pause" in their place
            removeCommand(Controls);
            removeCommand(ClearScores);
            removeCommand(About);
            removeCommand(Exit);
            addCommand(Pause);

            /* Start a new game only if we didn't just press the "Exit" button.
             */
            paused = false;
            // gameExited is set outside this code's shown paths, so the new-game values are
            // skipped only when exit was requested.
            if (!gameExited) {
                score = 0;
                lives = 3;
                extraLife = false;
            }

            // One pass per life: get ready, play until hit or ended, then reset the board.
            while (lives > 0) { //while player still has lives
                bulletShooting = false;
                upAlreadyPressed = false;

                redrawScreen(); //refresh screen

                //get ready!
                g.setColor(255, 255, 255);
                g.drawString("GET READY!", width / 2, height / 2,
                        Graphics.BOTTOM | Graphics.HCENTER);
                repaint();

                //wait 2 seconds
                try {
                    // Two seconds of "GET READY!" before objects start falling.
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                stillPlaying = true;

                // play returns only after stillPlaying turns false, from a collision with the gun
                // or the End Game command.
                play(); //play the game!

                //wait 2 seconds
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                //clear out all asteroids
                for (int i = 0; i <= 29; i++) {
                    asteroidType[i] = 0;
                }

                //redraw gun
                gunLocation = width / 2;
                gun.setRefPixelPosition(gunLocation, gunLocationVertical);
                gun.setTransform(Sprite.TRANS_NONE);
                gun.paint(g);
                bulletShooting = false;

                redrawScreen(); //refresh screen

                //if player game over, will skip this
                if (lives != 0) {
                    //press start
                    g.setColor(255, 255, 255);
                    g.drawString("Press FIRE or touch", width / 2, height / 2,
                            Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("screen to continue", width / 2,
                            height / 2 + Font.getDefaultFont().getHeight(),
                            Graphics.BOTTOM | Graphics.HCENTER);
                    repaint();

                    //wait for press/click
                    clicked = false;
                    // Busy-waits on the same FIRE-or-touch condition used at the title.
                    while (getKeyStates() != FIRE_PRESSED && !clicked) {
                        //do nothing
                    }
                } else {
                    addCommand(Controls);
                    addCommand(ClearScores);
                    addCommand(About);
                    addCommand(Exit);
                    removeCommand(Pause);
                }
            }

            // gameOver runs only when the game was not exited, and it sets screenShown for the
            // next title pass.
            if (!gameExited) { //prevents game over screen and back to title
                gameOver();    //screen from appearing if "Exit" was pressed
            }
        }
    }

    /**
     * Lays out the title around a centre at about 40% of the height (height / 2.5). The text lines
     * are spaced by the default font height and a quarter of the title image height above and
     * below it.
     */
    public void drawTitle() {
        //draw game name and author
        drawStandardComponents();
        centerX = width / 2;
        centerY = (int)(height / 2.5);
        g.setColor(0, 0, 255);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                  Font.SIZE_LARGE));
        g.drawString("Welcome", centerX, centerY - (title.getHeight() / 4) -
                Font.getDefaultFont().getHeight() * 2 - 5,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("to", centerX, centerY - (title.getHeight() / 4) -
                Font.getDefaultFont().getHeight(), Graphics.BOTTOM |
                Graphics.HCENTER);
        g.drawImage(title, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString("by", centerX, centerY + (title.getHeight() / 4) +
                Font.getDefaultFont().getHeight(),
                Graphics.TOP | Graphics.HCENTER);
        g.drawString("Alex Morgan", centerX, centerY + (title.getHeight() / 4) +
                (Font.getDefaultFont().getHeight() * 2) + 5,
                Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getDefaultFont());
        repaint();
    }

    /**
     * Centres a block of six lines (header plus five rows). For example, height 320, font 16 and
     * padding 3 give screenY = 160 - (19 * 6) / 2 = 103. Rows are then stepped by the large
     * monospace font height plus padding.
     */
    public void drawHighScores() {
        //draw hi-score screen
        drawStandardComponents();

        int linePadding = 3, screenY = (height / 2) -
                (((Font.getDefaultFont().getHeight() + linePadding) * 6) / 2);

        //draw title
        g.setColor(255, 0, 0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE,
                  Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE));
        g.drawString("HIGH SCORES", width / 2, screenY - g.getFont().getHeight(),
                Graphics.BOTTOM | Graphics.HCENTER);

        //draw header
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED,
                  Font.SIZE_LARGE));
        g.setColor(0, 255, 0);
        g.drawString("Initials", width / 5, screenY, Graphics.BOTTOM |
                Graphics.LEFT);
        g.drawString("Score", width - width / 5, screenY, Graphics.BOTTOM |
                Graphics.RIGHT);

        //draw high scores
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                  Font.SIZE_LARGE));

        // Each row's baseline is (i + 1) line heights below the header, with initials aligned left
        // at one fifth of the width and scores aligned right at four fifths.
        for(int i = 0; i <= 4; i++) { //it's top-5, so it's looped 5 times
            g.drawString(initials[i], width / 5, screenY +
                    ((i + 1) * (g.getFont().getHeight() + linePadding)),
                    Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(String.valueOf(highScore[i]), width - width / 5,
                    screenY + ((i + 1) * (g.getFont().getHeight() + linePadding)),
                    Graphics.BOTTOM | Graphics.RIGHT);
        }

        g.setFont(Font.getDefaultFont());
        repaint();
    }

    /**
     * Shared background for the attract screens: black fill, status bar with separator line, and
     * the start prompt drawn around the gun's row.
     */
    public void drawStandardComponents() {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        g.setColor(255, 255, 255);
        g.drawLine(0, topOfGame - 1, width - 1, topOfGame - 1);
        g.drawString("Score: " + score, 0, 0, 0);
        g.drawString("Lives: " + lives, width - 1, 0, Graphics.TOP |
                Graphics.RIGHT);
        g.drawString("Press FIRE or touch", width / 2, gunLocationVertical - 5,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("screen to start", width / 2, gunLocationVertical +
                Font.getDefaultFont().getHeight() - 5,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Row spacing is set so each row is as tall as the long image plus 3. For example, an image
     * height of 20 and a font of 14 give a padding of 9, so rows are 23 pixels apart, and six rows
     * are centred on the screen.
     */
    public void drawPointValues() {
        //draw point-value screen
        drawStandardComponents();
        int screenY;
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                  Font.SIZE_MEDIUM));
        // Padding is the image height plus 3 minus the font height, so font height plus padding
        // equals the image height plus 3.
        int linePadding = asteroidImage[2].getHeight() + 3 -
                g.getFont().getHeight();
        screenY = (height / 2) - (((g.getFont().getHeight() +
                linePadding) * 6) / 2);
        g.setColor(255, 255, 0);
        leftSide.setRefPixelPosition(width / 5, screenY);
        leftSide.paint(g); //left side of splittable
        g.drawString("20 pts", width - width / 5, screenY,
            Graphics.BOTTOM | Graphics.RIGHT);
        screenY = screenY + g.getFont().getHeight() + linePadding;
        rightSide.setRefPixelPosition(width / 5, screenY);
        rightSide.paint(g); //right side of splittable
        g.drawString("20 pts", width - width / 5, screenY,
            Graphics.BOTTOM | Graphics.RIGHT);
        screenY = screenY + g.getFont().getHeight() + linePadding;
        g.drawImage(asteroidImage[1], width / 5, screenY,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("15 pts", width - width / 5, screenY,
                Graphics.BOTTOM | Graphics.RIGHT);
        screenY = screenY + g.getFont().getHeight() + linePadding;
        g.drawImage(asteroidImage[2], width / 5, screenY,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("10 pts", width - width / 5, screenY,
                Graphics.BOTTOM | Graphics.RIGHT);
        screenY = screenY + g.getFont().getHeight() + linePadding;
        g.drawString("missed", width / 5, screenY,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("-5 pts", width - width / 5, screenY,
                Graphics.BOTTOM | Graphics.RIGHT);
        screenY = screenY + g.getFont().getHeight() + linePadding;
        g.setColor(255, 0, 0);
        g.drawString("Extra life at 2000!", width / 2, screenY,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.setFont(Font.getDefaultFont());
        repaint();
    }

    /**
     * Scores are stored as ten records in pairs: odd record IDs hold initials and even IDs hold
     * the score as decimal text, so entry i sits at IDs 2i + 1 and 2i + 2.
     */
    public void getHighScores() {
        //get high scores from RecordStore
        try {
            RecordStore scores = RecordStore
                .openRecordStore("scores", true);

            // A new, empty store is seeded with five placeholder pairs so the reads below always
            // find ten records.
            if (scores.getNumRecords() == 0) {
                //fill empty record store with dummy records
                byte nameData[] = "...".getBytes();
                byte scoreData[] = "0".getBytes();

                for (int i = 0; i <= 4; i++) { //is top-5
                    scores.addRecord(nameData, 0, nameData.length);
                    scores.addRecord(scoreData, 0, scoreData.length);
                }
            }

            scores.closeRecordStore();
            scores = RecordStore.openRecordStore("scores", true);

            for (int i = 0; i <= 4; i++) { //top-5 score records
                initials[i] = "";
                highScore[i] = 0;
                // Each byte is cast straight to a char, so initials and digits are read back as
                // single-byte characters.
                byte[] characters = scores.getRecord(i * 2 + 1);
                for (int j = 0; j < characters.length; j++) {
                    initials[i] += (char) characters[j];
                }
                byte scoreData[] = scores.getRecord(i * 2 + 2);
                String scoreString = "";
                for (int j = 0; j < scoreData.length; j++) {
                    scoreString += (char) scoreData[j];
                }
                highScore[i] = Integer.parseInt(scoreString);
            }

            scores.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }

        //set all to dummy scores if first time playing
        if (initials[0] == null) {
            for (int i = 0; i <= 4; i++) {
                initials[i] = "...";
                highScore[i] = 0;
            }
        }
    }

    /**
     * Draws a full frame in a fixed order (background, status bar, bullet, objects, then gun), so
     * the gun is painted on top of anything overlapping it.
     */
    public void redrawScreen() {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        g.setColor(255, 255, 255);
        g.drawLine(0, topOfGame - 1, width - 1, topOfGame - 1);
        g.drawString("Score: " + score, 0, 0, 0);
        g.drawString("Lives: " + lives, width - 1, 0,
                Graphics.TOP | Graphics.RIGHT);

        if (bulletShooting) {
            g.drawImage(bullet, bulletX, bulletY, Graphics.BOTTOM | Graphics.HCENTER);
        }

        for (int i = 0; i <= 29; i++) { //draw all asteroids
            if (asteroidType[i] != 0) {
                asteroid[i].paint(g);
            }
        }

        gun.setRefPixelPosition(gunLocation, gunLocationVertical);
        gun.paint(g);
        repaint();
    }

    /**
     * Frame loop: spawn when the counter reaches its target, move, test collisions, then sleep 20
     * ms on wide screens or 25 ms otherwise.
     */
    public void play() {
        int delay;

        if (width > 200) {
            delay = 20;
        } else {
            delay = 25;
        }

        while (stillPlaying) { //while player is still in the current game
            // Spins while paused; setting gameExited also releases it.
            while(paused && !gameExited) {
                //do nothing until unpaused
            }

            // cycleCounter counts frames since the last spawn; addAsteroid resets it and picks the
            // next target.
            if (cycleCounter >= cycleCounterTarget) { //may add asteroid
                addAsteroid();
            }

            playGame(); //move gun and asteroids and stuff

            checkCollisions(); //check collisions between gun, bullets, and stuff

            //wait
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            //add to counter the number of times this loop has happened
            //this is used to determine when asteroids are added
            cycleCounter++;
        }
    }

    /**
     * Uses the first free slot. If all 30 are full it returns without resetting cycleCounter, so
     * the spawn is retried on the next frame.
     */
    public void addAsteroid() {
        int i;
        for (i = 0; asteroidType[i] != 0; i++) {
            if (i == 29) return; //all slots taken: add none
        }

        // Random type 1 or 2, which also picks the image from asteroidImage.
        asteroidType[i] = new Random().nextInt(2) + 1; //changes to 1 or 2
        asteroidDirection[i] = 0; //goes dead-down initially

        asteroid[i] = new Sprite(asteroidImage[asteroidType[i]]);

        // With the default top-left reference pixel, x ranges from 0 to the width minus the image
        // width minus 1, so the object starts fully inside the screen horizontally.
        int x = new Random().nextInt(width -
                asteroidImage[asteroidType[i]].getWidth());

        asteroid[i].setRefPixelPosition(x, topOfGame);

        //speed is random and increases every 500 points
        int rnd = new Random().nextInt(500);
        int offset = 500 / (score / 500 + 2);
        rnd = rnd / offset;
        rnd++; //yes, even 0 needs to be incremented
        asteroidSpeed[i] = rnd;

        cycleCounter = 0; //start counting again

        //reset the target number of times to loop before adding again
        cycleCounterTarget =
                new Random().nextInt(
                Math.max(1, 20 - score / 500 * 2)) +
                Math.max(0, 50 - score / 500 * 5);
    }

    /**
     * Turns a hit long object into its left half by giving it half-width frames. Its frame
     * sequence length then becomes 2, which is how checkCollisions tells a split piece from a
     * whole one.
     */
    public void splitAsteroid(int i) { //split spaceship
        asteroid[i].setImage(asteroidImage[2], asteroidImage[2].getWidth() / 2,
                asteroidImage[2].getHeight());
        asteroid[i].setFrame(0);
        asteroidDirection[i] = -1; //leftward motion

        //add "baby" spaceship as new asteroid
        int j;
        // Finds a free slot for the right half; if none is free, only the left half remains.
        for (j = 0; asteroidType[j] != 0; j++) {
            if (j == 29) return; //all slots taken: no right half
        }

        asteroidType[j] = 2;
        asteroidDirection[j] = 1; //rightward motion
        asteroidSpeed[j] = asteroidSpeed[i];
        asteroid[j] = new Sprite(asteroidImage[2],
                asteroidImage[2].getWidth() / 2, asteroidImage[2].getHeight());
        asteroid[j].setFrame(1);
        // The right half starts half an image width to the right of the left half at the same
        // height, and moves at the same speed in the opposite direction.
        asteroid[j].setRefPixelPosition(asteroid[i].getRefPixelX() +
                asteroidImage[2].getWidth() / 2, asteroid[i].getRefPixelY());
    }

    /**
     * Tests every occupied slot against the bullet and then against the gun with pixel-level
     * checks; a hit on the gun also runs the death animation inside this call.
     */
    public void checkCollisions() {
        for (int i = 0; i <= 29; i++) { //check all asteroids
            if (asteroidType[i] != 0) { //asteroid present?
                if (asteroid[i].collidesWith(bullet, bulletX, bulletY, true)
                        && bulletShooting) { //hit

                    // A whole long object splits for 10 points, a split piece is removed for 20,
                    // and a round object is removed for 15.
                    if (asteroidType[i] == 2 &&
                            asteroid[i].getFrameSequenceLength() == 1) {
                        //spaceship hit for first time
                        splitAsteroid(i);
                        score += 10;
                    } else if (asteroidType[i] == 2 &&
                            asteroid[i].getFrameSequenceLength() == 2) {
                        //spaceship hit for second time
                        asteroidType[i] = 0;
                        score += 20;
                    } else if (asteroidType[i] == 1) {
                        //planet
                        asteroidType[i] = 0;
                        score += 15;
                    }

                    // One bullet can hit only once; clearing the flag also lets playGame fire
                    // again.
                    bulletShooting = false;

                    // extraLife is reset only when a new game starts, so at most one bonus life is
                    // given per game.
                    if (score >= 2000 && !extraLife) {
                        lives++; //extra life
                        extraLife = true;
                    }
                }

                // stillPlaying turns false on the first hit, so other objects touching the gun in
                // the same pass do not take another life.
                if (asteroid[i].collidesWith(gun, true) && stillPlaying) { //get hit while still playing
                    stillPlaying = false;
                    lives--;

                    //spin the gun up and back down
                    int backupGunLocationVertical = gunLocationVertical, rotation = 0;
                    //go up
                    for (int j = 12; j >= 1; j--) {
                        gunLocationVertical -= j;
                        gun.setRefPixelPosition(gunLocation, gunLocationVertical);
                        if (rotation == 0) gun.setTransform(Sprite.TRANS_NONE);
                        if (rotation == 1) gun.setTransform(Sprite.TRANS_ROT90);
                        if (rotation == 2) gun.setTransform(Sprite.TRANS_ROT180);
                        if (rotation == 3) gun.setTransform(Sprite.TRANS_ROT270);
                        gun.paint(g);
                        redrawScreen();
                        rotation++;
                        if (rotation == 4) {
                            rotation = 0;
                        }
                        //wait
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                    //down, which takes longer
                    for (int j = 1; j <= 15; j++) {
                        gunLocationVertical += j;
                        gun.setRefPixelPosition(gunLocation, gunLocationVertical);
                        if (rotation == 0) gun.setTransform(Sprite.TRANS_NONE);
                        if (rotation == 1) gun.setTransform(Sprite.TRANS_ROT90);
                        if (rotation == 2) gun.setTransform(Sprite.TRANS_ROT180);
                        if (rotation == 3) gun.setTransform(Sprite.TRANS_ROT270);
                        gun.paint(g);
                        redrawScreen();
                        rotation++;
                        if (rotation == 4) {
                            rotation = 0;
                        }
                        //wait
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                    //return vertical movement of gun to normal
                    gunLocationVertical = backupGunLocationVertical;
                }
            }
        }
    }

    /**
     * Moves the gun and bullet and advances every object by one frame. While the screen is
     * touched, gunDirectionCode replaces the real key state.
     */
    public void playGame() {
        //move gun right
        int code = getKeyStates();

        if (gunDirectionCode != 0) {
            code = gunDirectionCode;
        }

        // Exact comparisons mean that holding two keys together matches none of these actions.
        if (code == RIGHT_PRESSED) {
            gunLocation = Math.min(width - 1, gunLocation + 3);
        }

        //move gun left
        if (code == LEFT_PRESSED) {
            gunLocation = Math.max(0, gunLocation - 3);
        }

        //pressing up toggles rapid fire
        if (!upAlreadyPressed && code == UP_PRESSED) {
            upAlreadyPressed = true;
            if (!rapidFire) {
                rapidFire = true;
            } else {
                rapidFire = false;
            }
        }

        if (code != UP_PRESSED) {
            upAlreadyPressed = false;
        }

        // Rapid fire acts as a FIRE press every frame, so a new bullet leaves as soon as the last
        // one is gone.
        if (rapidFire) {
            code = FIRE_PRESSED;
        }

        //shoot bullet
        if (code == FIRE_PRESSED && !bulletShooting) {
            bulletShooting = true;
            bulletX = gun.getRefPixelX();
            // The bullet starts 10 pixels below the gun's top edge (centre minus half the height),
            // at the gun's centre x.
            bulletY = gun.getRefPixelY() - (gun.getHeight() / 2) + 10;
        }

        //move bullet
        if (bulletShooting) {
            // The bullet climbs 10 pixels per frame and is dropped once it comes within 10 pixels
            // of the status bar.
            bulletY -= 10;

            //bullet offscreen -- next bullet can be fired
            if (bulletY <= topOfGame + 10) {
                bulletShooting = false;
            }
        }

        //move asteroids
        for (int i = 0; i <= 29; i++) {
            if (asteroidType[i] != 0) { //if asteroid type is defined
                int x = asteroid[i].getX();
                int y = asteroid[i].getY();
                x += asteroidDirection[i];      //move left or right
                y += asteroidSpeed[i];          //move down (depending on speed)
                // An object that passes the bottom edge frees its slot and costs 5 points, with
                // the score floored at 0.
                if (y >= height) {              //and if the asteroid went off screen
                    asteroidType[i] = 0;        //clear it
                    score = Math.max(0, score - 5); //-5 points for missing
                } else {
                    asteroid[i].setRefPixelPosition(x, y); //moved on-screen asteroid
                }
            }
        }

        redrawScreen(); //refresh everything
    }

    /**
     * Shows GAME OVER for 4 seconds. Only a score strictly above the fifth-best enters initials
     * entry; otherwise the next title pass starts at the title screen.
     */
    public void gameOver() {
        //the player lost all lives
        g.setColor(0, 0, 0);
        g.fillRect(0, topOfGame, width, height - topOfGame);
        g.setColor(255, 255, 255);
        g.drawString("GAME OVER", width / 2, height / 2, Graphics.TOP |
                Graphics.HCENTER);
        repaint();

        //wait
        try {
            Thread.sleep(4000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, topOfGame, width, height - topOfGame);

        //made it into the top-5?
        if (score > highScore[4]) {
            // Clears all slots before the entry screen.
            for (int i = 0; i <= 29; i++) {
                asteroidType[i] = 0;
                asteroidDirection[i] = 0;
                asteroidSpeed[i] = 0;
            }

            g.setColor(0, 0, 0);
            g.fillRect(0, topOfGame, width, height - topOfGame);
            g.setColor(0, 0, 255);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                      Font.SIZE_LARGE));
            int linePosition = topOfGame + 5;
            g.drawString("CONGRATULATIONS!", width / 2, linePosition,
                    Graphics.TOP | Graphics.HCENTER);
            linePosition = linePosition + g.getFont().getHeight() + 2;
            g.drawString("New high score!", width / 2, linePosition,
                    Graphics.TOP | Graphics.HCENTER);
            linePosition = linePosition + g.getFont().getHeight() + 2;
            g.setFont(Font.getDefaultFont());
            g.setColor(255, 0, 0);
            g.drawString("Enter your initials:", width / 2, linePosition,
                    Graphics.TOP | Graphics.HCENTER);
            linePosition = linePosition + g.getFont().getHeight() + 2;

            //display all on-screen buttons, five per row
            int horizontalStart = width / 2 - (letter[0].getWidth() * 5 / 2),
                    horizontalCurrent = horizontalStart;
            for (int i = 0; i <= 29; i++) {
                letter[i].setPosition(horizontalCurrent,
                        linePosition);
                letter[i].paint(g);
                horizontalCurrent += letter[i].getWidth();
                if (horizontalCurrent
                        > horizontalStart + letter[0].getWidth() * 4) {
                    horizontalCurrent = horizontalStart;
                    linePosition += letter[i].getHeight();
                }
            }

            // The entry starts as three spaces with the cursor at 0; the cursor can range from 0
            // to 3.
            newInitials = "   ";
            initialIndex = 0;

            //display "Your initials: []"
            g.setColor(0, 255, 0);
            g.drawString("Your initials:[" + newInitials + "]", 0,
                    linePosition, Graphics.TOP | Graphics.LEFT);
            repaint();

            //wait for user to select letters
            clicked = false;
            int itemClicked = 0;
            boolean keyHeldDown = false;
            int spriteIndex = 0;
            // (1, 0) means no new touch. It differs from (0, 0), the release value set by
            // pointerReleased, and from a real touch, where both values are non-zero.
            positionX = 1;
            positionY = 0;
            int key = 0;
            boolean touchScreenUsed = false;
            // Loops until END (tile 29) is chosen by key or touch; processItemClicked saves the
            // table at that point.
            while (itemClicked != 29) {

                //touch released: erase highlights
                if (positionX == 0 && positionY == 0 && touchScreenUsed) {
                    clearBorders();
                }

                // While keys are in use, the selected tile is outlined on every pass.
                if (!touchScreenUsed) {
                    g.setColor(255, 255, 255);
                    g.drawRect(letter[spriteIndex].getX(), letter[spriteIndex].getY(),
                            letter[spriteIndex].getWidth() - 1, letter[spriteIndex].getHeight() - 1);
                }

                if (positionX != 0 && positionY != 0) {
                    //erase previous sprite highlight
                    if (!touchScreenUsed) {
                        clearBorders();
                    }
                    touchScreenUsed = true;
                    //draw sensor where we touched
                    g.drawImage(sensor, positionX, positionY, 0);
                    //check each sprite for collision with mouse
                    for (int i = 0; i <= 29; i++) {
                        // The sensor image is placed at the touch point and tested against each
                        // tile with a bounding-box check (pixel-level false).
                        if (letter[i].collidesWith(sensor, positionX, positionY, false)) {
                            g.setColor(255, 255, 255);
                            g.drawRect(letter[i].getX(), letter[i].getY(),
                                letter[i].getWidth() - 1, letter[i].getHeight() - 1);

                            repaint();
                            serviceRepaints();
                            itemClicked = i;
                            processItemClicked(itemClicked, linePosition);
                        }
                    }

                    // Back to the no-touch value so one touch is handled once.
                    positionX = 1;
                    positionY = 0;
                }

                key = getKeyStates();

                // keyHeldDown lets each key press move or select only once until all keys are
                // released.
                if (!keyHeldDown && key != 0) {
                    touchScreenUsed = false;
                    if (key == UP_PRESSED) {
                        // Up and down move by one row of five and wrap around the 30 tiles; for
                        // example, index 2 goes up to -3 and wraps to 27.
                        spriteIndex -= 5;
                        if (spriteIndex < 0) {
                            spriteIndex += 30;
                        }

                        //erase previous sprite highlight
                        clearBorders();
                        keyHeldDown = true;
                    } else if (key == DOWN_PRESSED) {
                        spriteIndex += 5;
                        if (spriteIndex > 29) {
                            spriteIndex -= 30;
                        }

                        //erase previous sprite highlight
                        clearBorders();
                        keyHeldDown = true;
                    } else if (key == LEFT_PRESSED) {
                        spriteIndex--;
                        if (spriteIndex < 0) {
                            spriteIndex = 29;
                        }

                        //erase previous sprite highlight
                        clearBorders();
                        keyHeldDown = true;
                    } else if (key == RIGHT_PRESSED) {
                        spriteIndex++;
                        if (spriteIndex > 29) {
                            spriteIndex = 0;
                        }

                        //erase previous sprite highlight
                        clearBorders();
                        keyHeldDown = true;
                    } else if (key == FIRE_PRESSED) {
                        itemClicked = spriteIndex;
                        processItemClicked(itemClicked, linePosition);
                        keyHeldDown = true;
                    }
                }

                //allow rapid typing of sprites
                if (key == 0 && keyHeldDown) {
                    keyHeldDown = false;
                }
            }

            //restart at "high score screen"
            screenShown = 2;
        } else {
            //return to "title screen"
            screenShown = 0;
        }
    }

    //erase sprite highlights
    public void clearBorders() {
        for (int i = 0; i <= 29; i++) {
            letter[i].paint(g);
        }
        repaint();
    }

    //enter new initials
    public void processItemClicked(int item, int y) {
        if (item != 28 && item != 29) {
            newInitials = newInitials.substring(0,
                    Math.min(initialIndex, 2)) +
                    String.valueOf(alphabet.charAt(item)) +
                    newInitials.substring(Math.min(initialIndex + 1, 3));

            g.setColor(0, 0, 0);
            // Blanks the old prompt line before redrawing it with the new initials.
            g.fillRect(0, y, width, g.getFont().getHeight());
            g.setColor(0, 255, 0);
            g.drawString("Your initials:[" + newInitials + "]",
                    0, y, Graphics.TOP | Graphics.LEFT);
            repaint();

            initialIndex =  Math.min(initialIndex + 1, 3);
        }

        // Backspace moves the cursor back and blanks that character. From cursor 3 it clears the
        // third character; at cursor 0 it blanks the first one and stays at 0.
        if (item == 28) { //backspace
            initialIndex = Math.max(initialIndex - 1, 0);

            newInitials = newInitials.substring(0,
                    Math.min(initialIndex, 2)) +
                    " " + newInitials.substring(Math.min(initialIndex + 1, 3));

            g.setColor(0, 0, 0);
            g.fillRect(0, y, width, g.getFont().getHeight());
            g.setColor(0, 255, 0);
            g.drawString("Your initials:[" + newInitials + "]",
                    0, y, Graphics.TOP | Graphics.LEFT);
            repaint();
        }

        if (item == 29) { //end
            //add score to list
            boolean inserted = false;

            // Walks up from the bottom, shifting each lower entry down while the new score beats
            // the one above, and inserts at the first place it does not. For example, 500, 400,
            // 300, 200, 100 with a score of 350 becomes 500, 400, 350, 300, 200.
            for (int i = 4; i >= 1; i--) {
                if (!inserted) { //still haven't found a place for the new score
                    if (score > highScore[i - 1]) { //score is higher than this one
                        //shift all the higher scores down the list
                        highScore[i] = highScore[i - 1]; //initials, too
                        initials[i] = initials[i - 1];
                    } else { //insert score and entry here
                        highScore[i] = score;
                        initials[i] = newInitials;
                        inserted = true; //stop looking
                    }
                }
            }

            // If the score beats every entry, the walk never inserts, so it becomes first.
            if (!inserted) { //make top-1 the new score
                highScore[0] = score;
                initials[0] = newInitials;
            }

            //add all scores to RecordStore
            try {
                // Deleting and recreating the store restarts record IDs at 1, so the rewritten
                // pairs land on the IDs getHighScores reads.
                RecordStore.deleteRecordStore("scores");
                RecordStore scores = RecordStore
                    .openRecordStore("scores", true);
                for (int i = 0; i <= 4; i++) {
                    //add both username and score as separate
                    //records next to each other

                    byte initialData[] = initials[i].getBytes();
                    byte scoreData[] = Integer.toString(highScore[i]).getBytes();

                    //add initials and the score to RecordStore
                    scores.addRecord(initialData, 0, initialData.length);
                    scores.addRecord(scoreData, 0, scoreData.length);
                }
                scores.closeRecordStore();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }

            //wait
            try {
                // A 1-second pause; the getKeyStates call afterwards clears latched key bits so
                // the END press is not taken as a start press at the title.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            getKeyStates(); //clear keystate buffer
        }
    }

    /**
     * The screen is only ever a copy of the off-screen buffer; all drawing happens elsewhere.
     */
    public void paint(Graphics g) {
        g.drawImage(gameImage, 0, 0, 0);
    }

    /**
     * Key events are ignored because the game polls keys with getKeyStates.
     */
    protected void keyPressed(int keyCode) {
        //do nothing
    }

    protected void keyReleased(int keyCode) {
        //do nothing
    }

    protected void keyRepeated(int keyCode) {
        //do nothing
    }

    protected void pointerDragged(int x, int y) {
        //do nothing
    }

    /**
     * A press steers the gun toward the touched half of the screen, counts as a click for the wait
     * loops, and records the point for initials entry.
     */
    protected void pointerPressed(int x, int y) {
        if (x < width / 2) {
            gunDirectionCode = LEFT_PRESSED;
        } else {
            gunDirectionCode = RIGHT_PRESSED;
        }
        clicked = true;

        positionX = x;
        positionY = y;
    }

    /**
     * Stops touch steering and sets the (0, 0) release value that initials entry checks for.
     */
    protected void pointerReleased(int x, int y) {
        gunDirectionCode = 0;

        positionX = 0;
        positionY = 0;
    }

    /**
     * Runs on the UI thread and acts only by changing shared fields and menu commands, which the
     * worker thread's loops pick up.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == Exit) {
            //go to main class and pop up "are you sure?"
            AstroShooter.showExitConfirmation();
        }

        if (c == AutoFire) {
            if (!rapidFire) {
                rapidFire = true;
            } else {
                rapidFire = false;
            }
        }

        if (c == ClearScores) {
            //go to main class and pop up "are you sure?"
            AstroShooter.showConfirmation();
        }

        if (c == Controls) {
            //control screen
            AstroShooter.showControls();
        }

        // Ends the game from the pause menu: with lives at 0 and stillPlaying false, play returns
        // and the round loop ends. paused is cleared so the spin loop is released, and a score of
        // 0 normally keeps the game-over screen from asking for initials.
        if (c == EndGame) {
            stillPlaying = false;
            lives = 0;
            score = 0;
            clicked = true; //returns to beginning of game this way
            screenShown = 0;
            paused = false;
            removeCommand(EndGame);
            removeCommand(Resume);
            addCommand(AutoFire);
        }

        // Pause works only during a game (lives above 0). It swaps AutoFire for Resume and brings
        // back the title commands plus End Game.
        if (c == Pause && lives > 0) { //pause
            paused = true;
            removeCommand(AutoFire);
            addCommand(Resume);
            removeCommand(Pause);
            addCommand(Controls);
            addCommand(EndGame);
            addCommand(ClearScores);
            addCommand(About);
            addCommand(Exit);
        }

        // Restores the in-game menu before clearing paused, so play continues with only Pause and
        // AutoFire shown.
        if (c == Resume) { //resume
            removeCommand(Resume);
            addCommand(AutoFire);
            removeCommand(Controls);
            removeCommand(EndGame);
            removeCommand(ClearScores);
            removeCommand(About);
            removeCommand(Exit);
            addCommand(Pause);
            paused = false; //resume!
        }

        if (c == About) { //about screen
            AstroShooter.showAbout();
        }
    }
}
