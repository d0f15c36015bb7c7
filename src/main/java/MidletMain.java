/*
 * MIDlet entry point that loads one MIDI file into a shared MidiPlayer when constructed and shows
 * a single GameCanvas, passing pause and resume on to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MidletMain extends MIDlet
{
    static MidletMain instance;
    static GameCanvas canvas = null;
    public static MidiPlayer player = null;  //prehravanie zvuka
    private static final String[] soundFiles =
    {
      "/m.mid",
    };

    /**
     * Flag 0 routes this sound to MidiPlayer's channel 0.
     */
    private static final byte[] soundFlags =
    {
      0
    };
    public static long startTime;

    public MidletMain()
    {
      instance = this;
      player = new MidiPlayer();
      player.load(soundFiles,soundFlags);
      startTime = System.currentTimeMillis();
    }

    public void startApp()
    {
      // The canvas is built only on the first start; later starts are resumes and call showNotify
      // instead.
      if(canvas == null) canvas = new GameCanvas();
      else    canvas.showNotify();
      Display.getDisplay(instance).setCurrent(canvas);
    }

    public void pauseApp()
    {
      canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional)
    {

    }

    static void quit()
    {
      instance.destroyApp(true);
      instance.notifyDestroyed();
    }


}
