import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * The jobs of AstroShooter, each through the MIDlet as MicroEmulator starts it.
 * One phone serves them all, so they run in job order and Exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AstroShooterTest {

    static AstroShooter midlet;
    static myGameCanvas canvas;
    static DisplayAccess phone;

    @BeforeClass
    public static void startPhone() {
        Headless.main(new String[] {"--usesystemclassloader", "AstroShooter"});
        midlet = (AstroShooter) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.shooterCanvas;
        phone = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    //wait up to ten seconds for the game thread or the phone
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    //the current screen's command with this label, as its soft key shows it
    static Command command(String label) {
        Vector commands = phone.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    //give a command as the phone does when its soft key is pressed
    static void press(String label) {
        phone.commandAction(command(label), phone.getCurrent());
    }

    static void key(int gameAction, boolean down) {
        int code = canvas.getKeyCode(gameAction);
        if (down) {
            phone.keyPressed(code);
        } else {
            phone.keyReleased(code);
        }
    }

    @Test
    public void job1StartShowsTitleLoopAndScoreTable() throws Exception {
        waitFor("canvas shown", () -> phone.getCurrent() == canvas);
        waitFor("table read", () -> "...".equals(canvas.initials[4]));
        for (int i = 0; i <= 4; i++) {
            assertEquals("...", canvas.initials[i]);
            assertEquals(0, canvas.highScore[i]);
        }
        waitFor("point values after six seconds", () -> canvas.screenShown == 1);
    }
}
