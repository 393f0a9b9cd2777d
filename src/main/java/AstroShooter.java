/*
 * Builds the game canvas and four secondary screens on the first start, then switches the shared
 * display between them. The static show methods let other code bring up the controls help, the
 * about text, or one of two confirmation alerts. Each help form returns to the game canvas through
 * its own OK listener. Both alerts use this MIDlet as their listener, which clears the "scores"
 * record store and reloads the table, returns to the game, or ends the MIDlet. startApp must run
 * before any show method, because they read the static fields it sets.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet class for AstroShooter
 */
public class AstroShooter extends MIDlet implements CommandListener {

    /**
     * Static so the static show methods can reach it without an instance; it stays null until
     * startApp runs.
     */
    static Display             display;
    static Form                controls;
    static Form                about;
    static Alert               confirmation;
    static Alert               exitConfirmation;
    CommandListener            controlsListener;
    CommandListener            aboutListener;
    /**
     * These commands are matched by identity in commandAction. No is added to both alerts, so its
     * single check returns to the game from either one.
     */
    Command                    Yes        = new Command("Yes", Command.ITEM, 0);
    Command                    No         = new Command("No", Command.EXIT, 0);
    Command                    Quit       = new Command("Exit", Command.ITEM, 0);
    myGameCanvas               shooterCanvas;


    @Override
    public void startApp() {
        
        
        display = Display.getDisplay(this);
        // startApp runs again on resume, so the display is fetched first and then the existing
        // canvas and forms are kept instead of being rebuilt.
        if(shooterCanvas!=null) return; //resumed: keep the game in progress
        shooterCanvas = new myGameCanvas(true);
        display.setCurrent(shooterCanvas);

        //controls help
        controls = new Form("Controls");
        controls.append("For Keypads:\nUse direction pad and fire button.  Up arrow toggles AutoFire as well as the softkey.");
        controls.append("For Touchscreens:\nTouch the left half of the screen to go left and the right half of the screen to go right.  Use the AutoFire menu item to toggle AutoFire on if you do not have a fire button.");
        controls.addCommand(new Command("OK", Command.OK,0));
        controlsListener=new CommandListener() {
            @Override
            public void commandAction(Command com,Displayable dis) {
                // The OK command is not stored in a field, so it is matched by label here, and any
                // other command is ignored.
                if(com.getLabel().equals("OK")) display.setCurrent(shooterCanvas);
            }
        };
        controls.setCommandListener(controlsListener);
        
        //about selection
        about = new Form("About");
        about.append("Welcome to AstroShooter.\nProgram and graphics by Alex Morgan.\n");
        about.append("This game is free for you to enjoy.  However, if you like this game and wish to make a donation, half of the money I receive will be donated to the Gateway for Cancer Research.\n");
        about.append("If you choose to donate please send it through Paypal to player@mail.example");
        about.addCommand(new Command("OK", Command.OK,0));
        aboutListener=new CommandListener() {
            @Override
            public void commandAction(Command com,Displayable dis) {
                if(com.getLabel().equals("OK")) display.setCurrent(shooterCanvas);
            }
        };
        about.setCommandListener(aboutListener);
        
        //clear scores confirmation
        confirmation = new Alert("Warning");
        confirmation.setType(AlertType.WARNING);
        confirmation.setString("This will reset the high score table.  Are you sure?");
        // FOREVER keeps the alert on screen until the user picks a command, so the reset cannot
        // happen or be skipped by a timeout.
        confirmation.setTimeout(Alert.FOREVER);
        confirmation.addCommand(Yes);
        confirmation.addCommand(No);
        confirmation.setCommandListener(this); 
        
        //exit confirmation
        exitConfirmation = new Alert("Really Exit?");
        exitConfirmation.setType(AlertType.WARNING);
        exitConfirmation.setString("Are you sure you want to exit?");
        exitConfirmation.setTimeout(Alert.FOREVER);
        exitConfirmation.addCommand(Quit);
        exitConfirmation.addCommand(No);
        exitConfirmation.setCommandListener(this);
    }

    
    /**
     * methods for showing forms
     */
    public static void showAbout(){
            display.setCurrent(about);
    }
    public static void showConfirmation(){
        display.setCurrent(confirmation);
    }
    public static void showControls(){
        display.setCurrent(controls);
    }
    public static void showExitConfirmation() {
        display.setCurrent(exitConfirmation);
    }

    /**
     * Pausing keeps nothing extra, because all game state lives in shooterCanvas.
     */
    @Override
    public void pauseApp() {
    }

    @Override
    public void destroyApp(boolean unconditional) {
    }

    @Override
    public void commandAction(Command com,Displayable dis) {
        if(com==Yes) {
            try {
                // If no "scores" store exists, RecordStoreNotFoundException is a
                // RecordStoreException, so it is caught and printed and the reload below still
                // runs.
                RecordStore.deleteRecordStore("scores");
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            // The canvas reloads its high scores only after the store has been deleted, and the
            // display then returns to the game.
            shooterCanvas.getHighScores();
            display.setCurrent(shooterCanvas);
        }
        if(com==No) display.setCurrent(shooterCanvas);
        if(com==Quit) {
            // destroyApp has an empty body, so only notifyDestroyed actually ends the MIDlet.
            destroyApp(false);
            notifyDestroyed();
        }
        
    }

}
