/*
 * MIDlet entry point and frame driver. The constructor initialises Settings, creates the display
 * and the MainCanvas, reads the GameCenterUrl and Term properties, builds the MBoxClient, and then
 * starts run on a new thread. That loop calls screen.gameLoop each frame and sleeps so that each
 * frame lasts at least frameDelay ms. destroyApp sets quitRequested, which ends the loop. The
 * lifecycle callbacks hide the canvas on pause and clear keys and re-enable input on start.
 */
import com.tencent.mbox.MBoxClient;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class XMIDlet extends MIDlet implements Runnable
{
  public XMIDlet ()
  {
    Display clientDisplay = display;

    MainCanvas clientCanvas = screen;

    MainCanvas clientListener = screen;

    MainCanvas unusedCanvas1 = screen;

    MainCanvas unusedCanvas2 = screen;

    mboxClient = new MBoxClient ( this,clientDisplay,clientCanvas,clientListener,240,320,-6,-7,
        75,41,
        "" );

    instance = this;


    Settings.init ();
    display = Display.getDisplay (this);

    screen = new MainCanvas ();
    Display.getDisplay (this).setCurrent (screen);

    gameCenterUrl = instance.getAppProperty ("GameCenterUrl");
    term = instance.getAppProperty ("Term");

    clientDisplay = display;

    clientCanvas = screen;

    clientListener = screen;

    unusedCanvas1 = screen;

    unusedCanvas2 = screen;

    // Recreate the client now that the display and canvas exist
    mboxClient = new MBoxClient (this,clientDisplay,clientCanvas,clientListener,240,320,-6,-7,
        75,41,
        "" );
    // The frame thread starts only after screen has been assigned, so the loop's first gameLoop
    // call already has a canvas.
    new Thread (instance).start ();
  }

  public final void destroyApp (boolean unconditional)
  {
    quitRequested = true;
    System.out.println (new StringBuffer ().append ("App End Free Memory = ").append (Runtime.getRuntime ().freeMemory () / 1024L).append ("(K byte)").toString ());
    notifyDestroyed ();
  }

  public final void pauseApp ()
  {
    MainCanvas.hidden = true;
    screen.hideNotify ();
  }

  public final void startApp ()
  {
    MainCanvas.clearKeys ();
    MainCanvas.inputBlocked = false;
    MainCanvas.inputEnabled = true;
  }

  public static MBoxClient mboxClient;
  
  public final void run ()
  {
    while (!quitRequested)
    {
      long frameStart = System.currentTimeMillis ();
      if (screen != null)
        screen.gameLoop ();
      try {
        long elapsed = 0L;
        // The sleep pads each frame to frameDelay: with 80 ms and a 30 ms gameLoop it sleeps 50
        // ms, and after a 100 ms gameLoop it does not sleep.
        if ((elapsed = System.currentTimeMillis () - frameStart) < frameDelay)
          Thread.sleep (frameDelay - elapsed);
      }
      catch (InterruptedException e)
      {
      }

      updateFps ();
    }
    // Clearing screen before destroyApp means gameLoop is not called again.
    screen = null;
    destroyApp (true);
  }

  /**
   * updateFps counts frames and, once more than 1000 ms have passed, stores the count in fps and
   * starts a new count.
   */
  public static void updateFps ()
  {
    long now = 0L;
    if ((now = System.currentTimeMillis ()) - lastFpsTime > 1000L)
    {
      fps = frameCount;
      frameCount = 0;
      lastFpsTime = now;
    }
    else
    {
      frameCount += 1;
    }
  }

  public void launchUrl (String url)
  {
    try {
      boolean mustExit = false;
      System.out.println (mustExit = platformRequest (url));
      // The platform handles the request only once the MIDlet has exited.
      if (mustExit)
        destroyApp (false);
    }
    catch (Exception e)
    {
      e.printStackTrace ();
    }
  }

  /**
   * Minimum frame length in milliseconds; 80 ms gives at most 12.5 frames per second.
   */
  public static int frameDelay = 80;

  /**
   * The flag is volatile so that the frame thread sees a value set from the lifecycle thread.
   */
  public static volatile boolean quitRequested = false;

  public static MainCanvas screen;

  public static XMIDlet instance;

  public static Display display;

  public static String term;

  public static String gameCenterUrl;

  static long lastFpsTime;

  static int fps;

  static int frameCount;
}
