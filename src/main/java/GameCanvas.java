/*
 * Full-screen MIDP canvas that runs the game loop and sends every paint, pointer and key event to
 * one of four screen objects, chosen by the screen field. A thread started in the constructor
 * waits until this canvas is displayed, spaces frames at least 35 ms apart, calls the current
 * screen's update, then requests a repaint; paint later draws that same screen. Show and hide
 * notifications switch music through MidletMain.player, and hiding can also write a save slot.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Main canvas. Responsible for loop-updates and all user input.
 * After receiving input, selects and asks current screen to react on input.
/**/
final class GameCanvas extends Canvas implements Runnable
{
  /**
   * The loop thread starts here, but it does no work until Display reports this canvas as current.
   */
  public GameCanvas()
    {
    super.setFullScreenMode(true);
    this.loopThread=new Thread(this);
    loopThread.start();
    System.gc();

    SentinelValues.screenWidth=getWidth();
    SentinelValues.screenHeight=getHeight();

    this.menuScreen=new GameMenu();
   }
  

  /** Current screen, and it's possible values **/
  public int screen=0;
  /**
   * Any other value of screen makes paint, update and input dispatch do nothing.
   */
  public static final int SCREEN_MENU=0;
  public static final int SCREEN_REVERSI=2;
  public static final int SCREEN_MARBLE=3;
  public static final int SCREEN_PAIRS=4;

  /** Helper method to force GC periodically **/
  private static int gcCounter;
  /**
   * Calls System.gc() once every 101 calls: the first 100 calls raise the counter from 0 to 100,
   * and the 101st sees 100, collects and resets it to 0.
   */
  public static void collectGarbage()
  {
    if(gcCounter==100)
    {
    System.gc();
    gcCounter=0;
    }
    else
      gcCounter++;
  }

  /** Loop runs only while this is the current thread **/
  private Thread loopThread;
 
  /** When was last painting finished, needed for timeing **/
  private static long lastFrameTime;

  /** Tracking user input **/
  boolean upHeld;
  boolean downHeld;
  public boolean musicEnabled=false;

  /* visibility flags, so that show/hide notifications are handled once */
  private static boolean wasShown=false;
  private static boolean wasHidden=false;

  /** related to showing/hiding canvas -> enable sound when canvas is shown **/
  protected final void showNotify()
  {
   // Both flags are static and each clears the other, so repeated showNotify calls without a hide
   // in between start music only once.
   if(!wasShown)
    {
      if(musicEnabled)
        {
        MidletMain.player.setEnabled(true);
        MidletMain.player.setVolume(0);
        MidletMain.player.play(0,-1);
        }
    } 
   wasShown=true;
   wasHidden=false;
  }
  
  /** disable sound **/
  protected final void hideNotify()
  {
    if(!wasHidden)
    {
    if(musicEnabled)MidletMain.player.setEnabled(false);
    // Saves only when more than 3000 ms have passed since MidletMain.startTime and the menu state
    // is neither 10 nor 8.
    if ((System.currentTimeMillis()-MidletMain.startTime) > 3000 && MidletMain.canvas.menuScreen.state != 10 && MidletMain.canvas.menuScreen.state != 8) MidletMain.canvas.menuScreen.engine.writeSlot();
    }
    wasHidden=true;
    wasShown=false;
  }

  /** Screens **/
  public GameMenu menuScreen;
  public ReversiGame reversiScreen;
  public GameScreen marbleScreen;
  public PairGame pairScreen;

  public static String resourceRoot="";

  /** will be repainting according to current screen **/
  public final void paint(Graphics g)
    {
    // Refreshed on every paint so SentinelValues follows the canvas size if it changes after
    // construction.
    SentinelValues.screenWidth=getWidth();
    SentinelValues.screenHeight=getHeight();

    switch(screen)
    {
      case SCREEN_MENU: menuScreen.paint(g);
                    break;

      case SCREEN_REVERSI:  reversiScreen.paint(g);
                    break;

      case SCREEN_MARBLE: marbleScreen.paint(g);
                    break;

      case SCREEN_PAIRS:pairScreen.paint(g);
                    break;
    }

    }

  /** for pseudorandom number generator **/
  private static Random random=new Random();
  /**
   * The remainder keeps the sign of the random int, so the result can be -1, 0 or 1.
   */
  static final int nextBit()
    {return random.nextInt()%2;}
  static final int randomBelow(int max)
    {
    // The remainder lies strictly between -max and max, so the result is in 0..max-1; for example
    // -17%5 is -2, giving 2. A max of 0 throws ArithmeticException.
    return Math.abs(random.nextInt()%max);
    }

  /** our loop procedure, called from thread **/
  public final void run()
  {
    // The loop runs only while loopThread refers to the running thread, so storing another thread
    // or null in the field ends it.
    while(this.loopThread==Thread.currentThread())
      {
      long curFrameTime=System.currentTimeMillis();

      // While another Displayable is current, no update or repaint happens.
      if (Display.getDisplay(MidletMain.instance).getCurrent()!=this) continue;


      // frame limiter: at least 35 ms between frames
      //
      if((curFrameTime-lastFrameTime)<35)
        continue;

      // A gap over 70 ms retunes the pairs and reversi screens; with a screen height of 320,
      // frameStep becomes 20 and pauseFrames 20<<4 = 320.
      if(((curFrameTime-lastFrameTime)>70))
        {
        if(MidletMain.canvas.pairScreen!=null)
          { MidletMain.canvas.pairScreen.frameStep=SentinelValues.screenHeight/16;
            MidletMain.canvas.pairScreen.pauseFrames=(MidletMain.canvas.pairScreen.frameStep<<4); }
        }

      if(((curFrameTime-lastFrameTime)>70))
        {
        if(MidletMain.canvas.reversiScreen!=null)
          { MidletMain.canvas.reversiScreen.animDelay=1;
            MidletMain.canvas.reversiScreen.idleLimit=3; }
        }


    /** keyState holds the pressed action bits **/
      upHeld=((keyState&GameCanvas.UP_PRESSED)!=0);
      downHeld=((keyState&GameCanvas.DOWN_PRESSED)!=0);

    switch(screen)
    {
      case SCREEN_MENU: menuScreen.updateGame();
                    break;

      case SCREEN_REVERSI:  reversiScreen.update();
                    break;

      case SCREEN_MARBLE: marbleScreen.update();
                    break;

      case SCREEN_PAIRS:pairScreen.update();
                    break;
    }

    /** after updating, fire calling paint methid **/
    repaint();
    // Recorded after repaint() returns; repaint only queues a paint, so the gap counts update time
    // but not necessarily drawing.
    lastFrameTime=System.currentTimeMillis();
    }
  }

  /**
   * Pointer events go only to the object of the current screen, so that field must be set before
   * screen switches to it.
   */
  protected final void pointerReleased(int x,int y)
    {
    switch(screen)
    {
      case SCREEN_MENU: menuScreen.handleRelease(x,y);
                    break;

      case SCREEN_REVERSI:  reversiScreen.handlePointerRelease(x,y);
                    break;

      case SCREEN_MARBLE: marbleScreen.pointerReleased(x,y);
                    break;

      case SCREEN_PAIRS: pairScreen.pointerReleased(x,y);
                    break;
    }
   }


  protected final void pointerDragged(int x,int y)
    {
    switch(screen)
    {
      case SCREEN_MENU: menuScreen.handleDrag(x,y);
                    break;

      case SCREEN_REVERSI:  reversiScreen.handlePointerDrag(x,y);
                    break;

      case SCREEN_MARBLE: marbleScreen.pointerDragged(x,y);
                    break;

      case SCREEN_PAIRS:pairScreen.pointerDragged(x,y);
                    break;
    }

    }


  protected final void pointerPressed(int x,int y)
    {
    switch(screen)
    {
      case SCREEN_MENU: menuScreen.handlePress(x,y);
                    break;

      case SCREEN_REVERSI:  reversiScreen.handlePointerPress(x,y);
                    break;

      case SCREEN_MARBLE: marbleScreen.pointerPressed(x,y);
                    break;

      case SCREEN_PAIRS:pairScreen.pointerPressed(x,y);
                    break;
    }


    }


  protected final void keyPressed(int keyCode)
    {
    new StringBuffer().append("key:").append(keyCode).toString();

    // Codes -7 and -6 skip getGameAction, so gameAction stays 9999, the same value resetInput
    // stores.
    lastKey=keyCode;
    gameAction=9999;
    if (lastKey!=-7 && lastKey!=-6)
    gameAction=getGameAction(lastKey);

    switch(screen)
    {
      case SCREEN_MENU: menuScreen.handleKeyPress(keyCode);
                    break;

      case SCREEN_REVERSI:  reversiScreen.handleKey(keyCode);
                    break;

      case SCREEN_MARBLE: marbleScreen.keyPressed(keyCode);
                    break;

      case SCREEN_PAIRS:pairScreen.keyPressed(keyCode);
                    break;
    }
    }


 public static final int UP_PRESSED=0x02;
 public static final int DOWN_PRESSED=0x40;

 private static int lastKey=0;
 static int gameAction=9999;
 static int keyState=0;
 
 static final void resetInput()
 {
   lastKey=9999;
   gameAction=9999;
 }

 /**
  * Releases go to static methods of each screen class, so they need no screen object.
  */
 protected final void keyReleased(int keyCode)
    {
    switch(screen)
    {
      case SCREEN_MENU:    GameMenu.handleKeyRelease(keyCode); break;
      case SCREEN_REVERSI:     ReversiGame.handleKeyRelease(keyCode); break;
      case SCREEN_MARBLE:  GameScreen.keyReleased(keyCode); break;
      case SCREEN_PAIRS:  PairGame.keyReleased(keyCode); break;
    }
   }

}
