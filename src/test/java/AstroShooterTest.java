import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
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
        // The system class loader makes the MIDlet's classes the ones this test sees, so the cast
        // on the next line can succeed; a separate loader would give a ClassCastException.
        Headless.main(new String[] {"--usesystemclassloader", "AstroShooter"});
        midlet = (AstroShooter) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.shooterCanvas;
        phone = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    //wait up to ten seconds for the game thread or the phone
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // 200 tries 50 ms apart make the ten seconds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Checking once more after the loop lets a condition met on the last try pass, and names
        // what never came.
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
        // With no such label this gives null, and press then passes a null command to the phone.
        return null;
    }

    //give a command as the phone does when its soft key is pressed
    static void press(String label) {
        phone.commandAction(command(label), phone.getCurrent());
    }

    //a command shows its screen, and the screen's command brings back the game
    static void showThenBack(String label, Displayable screen, String back)
            throws InterruptedException {
        press(label);
        waitFor(screen.getTitle() + " shown", () -> phone.getCurrent() == screen);
        press(back);
        waitFor("back to the game", () -> phone.getCurrent() == canvas);
    }

    //let the game add asteroids until one of this type comes; its slot
    static int addAsteroid(myGameCanvas game, int type) {
        int slot = 0;
        // A slot holding type 0 is free; with all 30 taken this runs off the end of the array.
        while (game.asteroidType[slot] != 0) {
            slot++;
        }
        // The slot is emptied before each try so that addAsteroid, which must fill the first free
        // slot for this to work, refills it; a type that never comes loops forever.
        do {
            game.asteroidType[slot] = 0;
            game.addAsteroid();
        } while (game.asteroidType[slot] != type);
        game.asteroid[slot].setPosition(0, game.topOfGame);
        return slot;
    }

    static void shoot(myGameCanvas game, int slot) {
        game.bulletShooting = true;
        // Putting the bullet on the asteroid's own corner makes checkCollisions see a hit.
        game.bulletX = game.asteroid[slot].getX();
        game.bulletY = game.asteroid[slot].getY();
        game.checkCollisions();
    }

    //touch a letter of the initials grid, as the phone does, and let go once the grid took it
    static void touch(myGameCanvas game, int item) throws InterruptedException {
        game.pointerPressed(game.letter[item].getX() + 1, game.letter[item].getY() + 1);
        waitFor("touch taken", () -> game.positionY == 0);
        game.pointerReleased(0, 0);
    }

    @Test
    public void job1StartShowsTitleLoopAndScoreTable() throws Exception {
        waitFor("canvas shown", () -> phone.getCurrent() == canvas);
        // The fifth entry is the last read, so once it is set the whole table is.
        waitFor("table read", () -> "...".equals(canvas.initials[4]));
        for (int i = 0; i <= 4; i++) {
            assertEquals("...", canvas.initials[i]);
            assertEquals(0, canvas.highScore[i]);
        }
        waitFor("point values after six seconds", () -> canvas.screenShown == 1);
    }

    @Test
    public void job2PlayScoresHitsMissesAndLives() throws Exception {
        // A canvas of its own, so direct calls leave the game on the phone untouched.
        myGameCanvas game = new myGameCanvas(true);
        game.lives = 3;

        int planet = addAsteroid(game, 1);
        shoot(game, planet);
        // A planet is worth 15.
        assertEquals(15, game.score);
        assertEquals(0, game.asteroidType[planet]);
        assertFalse(game.bulletShooting);

        //a spaceship splits into a left half going left and a right half going right
        int left = addAsteroid(game, 2);
        shoot(game, left);
        // The spaceship gives 10: 15 + 10 = 25; its right half gives 20 more, making 45.
        assertEquals(25, game.score);
        // The right half takes the slot just after the left one, which the test keeps free.
        int right = left + 1;
        assertEquals(2, game.asteroidType[right]);
        assertEquals(2, game.asteroid[left].getFrameSequenceLength());
        assertEquals(-1, game.asteroidDirection[left]);
        assertEquals(1, game.asteroidDirection[right]);
        shoot(game, right);
        assertEquals(45, game.score);
        assertEquals(0, game.asteroidType[right]);

        //missed asteroids cost 5, never below 0
        game.asteroid[left].setPosition(0, game.height - 1);
        game.playGame();
        // The missed half costs 5: 45 - 5 = 40.
        assertEquals(40, game.score);
        assertEquals(0, game.asteroidType[left]);
        game.score = 3;
        game.asteroid[addAsteroid(game, 1)].setPosition(0, game.height - 1);
        game.playGame();
        // 3 - 5 stops at 0.
        assertEquals(0, game.score);

        //one extra life at 2000
        game.score = 1990;
        shoot(game, addAsteroid(game, 1));
        shoot(game, addAsteroid(game, 1));
        // 1990 + 15 + 15 = 2020; crossing 2000 adds one life, 3 to 4.
        assertEquals(2020, game.score);
        assertEquals(4, game.lives);

        //asteroids come faster and more often every 500 points
        game.score = 0;
        int slow = addAsteroid(game, 1);
        assertTrue(game.asteroidSpeed[slow] <= 2 && game.cycleCounterTarget >= 50);
        game.score = 1000;
        int fast = addAsteroid(game, 1);
        assertTrue(game.asteroidSpeed[fast] <= 4 && game.cycleCounterTarget <= 55);

        //an asteroid that meets the gun costs a life; none once the game is ended
        game.stillPlaying = true;
        game.asteroid[fast].setPosition(game.gun.getX(), game.gun.getY());
        game.checkCollisions();
        // The hit takes the life just gained, 4 to 3.
        assertEquals(3, game.lives);
        assertFalse(game.stillPlaying);
        // End Game brings lives to 0, and the calls after it must take none below that.
        game.commandAction(game.EndGame, game);
        game.playGame();
        game.checkCollisions();
        assertEquals(0, game.lives);

        //from 5000 on asteroids keep coming
        Arrays.fill(game.asteroidType, 0);
        game.score = 5000;
        game.stillPlaying = true;
        Thread playing = new Thread(game::play);
        playing.start();
        // Slot 1 filled means at least a second asteroid came unprompted.
        waitFor("asteroids keep coming", () -> game.asteroidType[1] != 0);
        // Clearing stillPlaying ends the loop, and join waits for it.
        game.stillPlaying = false;
        playing.join();

        //with all 30 slots taken no asteroid comes, and a hit spaceship keeps one half
        Arrays.fill(game.asteroidType, 0);
        int ship = addAsteroid(game, 2);
        // The spaceship and 29 planets fill all 30 slots, so the next addAsteroid must add
        // nothing.
        for (int i = 1; i <= 29; i++) {
            addAsteroid(game, 1);
        }
        game.addAsteroid();
        game.score = 0;
        shoot(game, ship);
        // Only the 10 for the spaceship: with no free slot no second half is made.
        assertEquals(10, game.score);
    }

    @Test
    public void job3AutoFireTogglesRapidFire() throws Exception {
        press("AutoFire");
        assertTrue(canvas.rapidFire);
        canvas.bulletShooting = false;
        // With rapidFire on, playGame fires by itself.
        canvas.playGame();
        assertTrue(canvas.bulletShooting);
        press("AutoFire");
        assertFalse(canvas.rapidFire);

        //the up key in a game
        int up = canvas.getKeyCode(Canvas.UP);
        phone.keyPressed(up);
        canvas.playGame();
        phone.keyReleased(up);
        assertTrue(canvas.rapidFire);
        press("AutoFire");
        assertFalse(canvas.rapidFire);
    }

    @Test
    public void job4PauseResumeAndEndGame() throws Exception {
        // A touch mid-screen on the title starts a game.
        phone.pointerPressed(1, canvas.height / 2);
        phone.pointerReleased(1, canvas.height / 2);
        waitFor("a game", () -> canvas.stillPlaying);

        //the phone pauses the MIDlet, as for a call, and resumes it: the game goes on
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        access.startApp();
        assertSame(canvas, midlet.shooterCanvas);
        assertSame(canvas, phone.getCurrent());
        press("Pause");
        Thread.sleep(3000); //long enough for the paused loop to be compiled
        // A counter that stays the same for 200 ms shows the loop is paused.
        int cycle = canvas.cycleCounter;
        Thread.sleep(200);
        assertEquals(cycle, canvas.cycleCounter);
        press("Resume");
        waitFor("the game goes on", () -> canvas.cycleCounter != cycle);

        press("Pause");
        press("End Game");
        assertEquals(0, canvas.lives);
        assertEquals(0, canvas.score);
        waitFor("the title's commands", () -> command("Clear Scores") != null
                && command("Pause") == null);
    }

    @Test
    public void job5NewHighScoreIsEnteredAndKept() throws Exception {
        myGameCanvas game = new myGameCanvas(true);
        game.getHighScores();
        game.initials[0] = "ZZZ";
        game.highScore[0] = 300;
        game.initials[1] = "YYY";
        game.highScore[1] = 100;
        game.score = 120;
        Thread over = new Thread(game::gameOver);
        over.start();
        waitFor("the letter grid", () -> game.positionX == 1);
        touch(game, 0);
        touch(game, 1);
        touch(game, 28);
        touch(game, 2);
        touch(game, 29);
        // A timed join makes a hang fail the test rather than block it.
        over.join(5000);
        assertFalse(over.isAlive());

        // A fresh canvas reads the table back, so this checks what was stored.
        myGameCanvas again = new myGameCanvas(true);
        again.getHighScores();
        // 120 goes in below 300 and above 100, and the rest move down one place.
        String[] initials = {"ZZZ", "AC ", "YYY", "...", "..."};
        int[] scores = {300, 120, 100, 0, 0};
        for (int i = 0; i <= 4; i++) {
            assertEquals(initials[i], again.initials[i]);
            assertEquals(scores[i], again.highScore[i]);
        }

        //a score not above the fifth asks for nothing
        Thread none = new Thread(again::gameOver);
        none.start();
        none.join(6000);
        assertFalse(none.isAlive());
    }

    @Test
    public void job6ClearScoresAsksFirst() throws Exception {
        canvas.initials[0] = "ZZZ";
        canvas.highScore[0] = 300;
        // No leaves the scores as they are.
        showThenBack("Clear Scores", AstroShooter.confirmation, "No");
        assertEquals(300, canvas.highScore[0]);
        showThenBack("Clear Scores", AstroShooter.confirmation, "Yes");
        for (int i = 0; i <= 4; i++) {
            assertEquals("...", canvas.initials[i]);
            assertEquals(0, canvas.highScore[i]);
        }
    }

    @Test
    public void job7ControlsShowsItsForm() throws Exception {
        showThenBack("Controls", AstroShooter.controls, "OK");
    }

    @Test
    public void job8AboutShowsItsForm() throws Exception {
        showThenBack("About", AstroShooter.about, "OK");
    }

    @Test
    public void job9ExitAsksThenEndsTheMIDlet() throws Exception {
        // Exit's question has an Exit command of its own, so the same label is pressed twice.
        showThenBack("Exit", AstroShooter.exitConfirmation, "No");
        press("Exit");
        waitFor("Really Exit?", () -> phone.getCurrent() == AstroShooter.exitConfirmation);
        press("Exit");
        // The MIDlet counts as ended once the bridge no longer gives it as current.
        waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
