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
  public static final int MENU_LEVEL=0;
  public static final int MENU_PLAY=2;
  public static final int MENU_OPTIONS=3;
  public static final int MENU_PLAYING=4;

  /** Helper method to force GC periodically **/
  private static int gcCounter;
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
  boolean actionOne; //FIRE
  boolean actionTwo; //GAME_B
  public boolean musicEnabled=false;

  /* visibility flags, so that show/hide notifications are handled once */
  private static boolean wasShown=false;
  private static boolean wasHidden=false;

  /** related to showing/hiding canvas -> enable sound when canvas is shown **/
  protected final void showNotify()
  {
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
    if ((System.currentTimeMillis()-MidletMain.startTime) > 3000 && MidletMain.canvas.menuScreen.state != 10 && MidletMain.canvas.menuScreen.state != 8) MidletMain.canvas.menuScreen.engine.writeSlot();
    }
    wasHidden=true;
    wasShown=false;
  }

  /** Screens **/
  public GameMenu menuScreen;
  public ReversiGame levelScreen;
  public GameScreen optionsScreen;
  public PairGame playScreen;

  public static String text="";

  /** will be repainting according to current screen **/
  public final void paint(Graphics g)
    {
    SentinelValues.screenWidth=getWidth();
    SentinelValues.screenHeight=getHeight();

    switch(screen)
    {
      case MENU_LEVEL: menuScreen.paint(g);
                    break;

      case MENU_PLAY:  levelScreen.paint(g);
                    break;

      case MENU_OPTIONS: optionsScreen.paint(g);
                    break;

      case MENU_PLAYING:playScreen.paint(g);
                    break;
    }

    }

  /** for pseudorandom number generator **/
  private static Random x=new Random();
  static final int nextBit()
    {return x.nextInt()%2;}
  static final int randomBelow(int max)
    {
    int result=Math.abs(x.nextInt()%max);
    return result;
    }

  /** our loop procedure, called from thread **/
  public final void run()
  {
    while(this.loopThread==Thread.currentThread())
      {
      long curFrameTime=System.currentTimeMillis();

      if (Display.getDisplay(MidletMain.instance).getCurrent()!=this) continue;


      // frame limiter: at least 35 ms between frames
      //
      if((curFrameTime-lastFrameTime)<35)
        continue;

      if(((curFrameTime-lastFrameTime)>70))
        {
        if(MidletMain.canvas.playScreen!=null)
          { MidletMain.canvas.playScreen.frameStep=SentinelValues.screenHeight/16;
            MidletMain.canvas.playScreen.pauseFrames=(MidletMain.canvas.playScreen.frameStep<<4); }
        }

      if(((curFrameTime-lastFrameTime)>70))
        {
        if(MidletMain.canvas.levelScreen!=null)
          { MidletMain.canvas.levelScreen.animDelay=1;
            MidletMain.canvas.levelScreen.idleLimit=3; }
        }


    /** keyState holds the pressed action bits **/
      actionOne=((keyState&GameCanvas.FIRE_PRESSED)!=0);
      actionTwo=((keyState&GameCanvas.GAME_B_PRESSED)!=0);

    switch(screen)
    {
      case MENU_LEVEL: menuScreen.updateGame();
                    break;

      case MENU_PLAY:  levelScreen.updateScroll();
                    break;

      case MENU_OPTIONS: optionsScreen.update();
                    break;

      case MENU_PLAYING:playScreen.update();
                    break;
    }

    /** after updating, fire calling paint methid **/
    repaint();
    lastFrameTime=System.currentTimeMillis();
    }
  }

  protected final void pointerReleased(int x,int y)
    {
    switch(screen)
    {
      case MENU_LEVEL: menuScreen.handleRelease(x,y);
                    break;

      case MENU_PLAY:  levelScreen.handlePointerRelease(x,y);
                    break;

      case MENU_OPTIONS: optionsScreen.pointerReleased(x,y);
                    break;

      case MENU_PLAYING: playScreen.pointerReleased(x,y);
                    break;
    }
   }


  protected final void pointerDragged(int x,int y)
    {
    switch(screen)
    {
      case MENU_LEVEL: menuScreen.handleDrag(x,y);
                    break;

      case MENU_PLAY:  levelScreen.handlePointerDrag(x,y);
                    break;

      case MENU_OPTIONS: optionsScreen.pointerDragged(x,y);
                    break;

      case MENU_PLAYING:playScreen.pointerDragged(x,y);
                    break;
    }

    }


  protected final void pointerPressed(int x,int y)
    {
    switch(screen)
    {
      case MENU_LEVEL: menuScreen.handlePress(x,y);
                    break;

      case MENU_PLAY:  levelScreen.handlePointerPress(x,y);
                    break;

      case MENU_OPTIONS: optionsScreen.pointerPressed(x,y);
                    break;

      case MENU_PLAYING:playScreen.pointerPressed(x,y);
                    break;
    }


    }


  protected final void keyPressed(int keyCode)
    {
    new StringBuffer().append("key:").append(keyCode).toString();

    lastKey=keyCode;
    gameAction=9999;
    if (lastKey!=-7 && lastKey!=-6)
    gameAction=getGameAction(lastKey);

    switch(screen)
    {
      case MENU_LEVEL: menuScreen.handleKeyPress(keyCode);
                    break;

      case MENU_PLAY:  levelScreen.handleKey(keyCode);
                    break;

      case MENU_OPTIONS: optionsScreen.keyPressed(keyCode);
                    break;

      case MENU_PLAYING:playScreen.keyPressed(keyCode);
                    break;
    }
    }


 public static final int FIRE_PRESSED=0x02;
 public static final int GAME_B_PRESSED=0x40;

 private static int lastKey=0;
 static int gameAction=9999;
 static int keyState=0;
 
 static final void resetInput()
 {
   lastKey=9999;
   gameAction=9999;
 }

 protected final void keyReleased(int keyCode)
    {
    switch(screen)
    {
      case MENU_LEVEL:    GameMenu.handleKeyRelease(keyCode); break;
      case MENU_PLAY:     ReversiGame.handleKeyRelease(keyCode); break;
      case MENU_OPTIONS:  GameScreen.keyReleased(keyCode); break;
      case MENU_PLAYING:  PairGame.keyReleased(keyCode); break;
    }
   }

}
