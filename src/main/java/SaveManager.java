/*
 * Stores game data in MIDP record stores, one store per name, each holding the single record that
 * saveGame writes. saveGame deletes the store, recreates it and adds one record; loadGame reads
 * the first record it enumerates; canLoadGame reports whether the store exists with at least one
 * record. For store "B" the record holds reversi, marble and pair scores, written and read in that
 * order through the menu screen's engine, so both sides must keep the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveManager
{
  /**
   * canLoadGame resets this to null, while saveGame and loadGame leave the last opened store in
   * it.
   */
  private static RecordStore recordStore=null;
  
  public final void saveGame(String storeName)
  {
    System.out.println("saveGame() - in");
    // Deleting first leaves the new store empty, so the one record added below is the one loadGame
    // finds.
    deleteSavedGame(storeName);  //usuwamy zapis stanu gry
    try
    {
        recordStore=RecordStore.openRecordStore(storeName,true);
        ByteArrayOutputStream b=new ByteArrayOutputStream();
        DataOutputStream d=new DataOutputStream(b);
        if (storeName=="B") {
        System.out.println("saveGame(data) - in");
        MidletMain.canvas.menuScreen.engine.saveReversiScores(d);
        MidletMain.canvas.menuScreen.engine.saveMarbleScores(d);
        MidletMain.canvas.menuScreen.engine.savePairScores(d);
        System.out.println("saveGame(data) - out");} 
        else if (storeName=="A") {
        System.out.println("saveGame(data) - in");
        System.out.println("saveGame(data) - out");}
        recordStore.addRecord(b.toByteArray(),0,b.toByteArray().length);
        recordStore.closeRecordStore();
      }
      catch(Exception e)
        {
          System.out.println(e.toString());
          // A failed save removes the store so that a partly written one is not left behind.
          deleteSavedGame(storeName);
        }
      finally
      {
        // The try block normally closed the store already; the second close then throws, and that
        // is ignored.
        if(recordStore!=null)
          {
            try
            {
              recordStore.closeRecordStore();
            }
            catch(Exception ignored) {}
          }
      }
    System.out.println("saveGame() - out");
  }
  
  private static void deleteSavedGame(String storeName)
  {
    System.out.println("deleteSavedGame(boolean) - in");
    try
    {
      RecordStore.deleteRecordStore(storeName);
    }
    catch(Exception e)
    {
      System.out.println(e.toString());
    }
    System.out.println("deleteSavedGame(boolean) - out");
  }
  
  public final void loadGame(String storeName)
  {
    System.out.println("loadGame() - in");
    try
    {
      // Opening without create makes a missing store throw; the catch prints it and nothing is
      // loaded.
      recordStore=RecordStore.openRecordStore(storeName,false);
      RecordEnumeration recordEnumeration=recordStore.enumerateRecords(null,null,false);
      int recordId=recordEnumeration.nextRecordId();
      byte[] data=recordStore.getRecord(recordId);
      DataInputStream d=new DataInputStream(new ByteArrayInputStream(data));
      if (storeName=="B") {
      System.out.println("loadGame(data) - in");
      MidletMain.canvas.menuScreen.engine.loadReversiScores(d);
      MidletMain.canvas.menuScreen.engine.loadMarbleScores(d);
      MidletMain.canvas.menuScreen.engine.loadPairScores(d);
      System.out.println("loadGame(data) - out"); } 
      else if (storeName=="A") {
      System.out.println("loadGame(data) - in");
      System.out.println("loadGame(data) - out");}
      recordStore.closeRecordStore();
    }
    catch(Exception e)
    {
      System.out.println(e.toString());
    }
    finally
    {
      if(recordStore!=null)
        {
          try
          {
            recordStore.closeRecordStore();
          }
          catch(Exception ignored) {}
        }
    }
    System.out.println("loadGame() - out");
  }
  
  public static boolean canLoadGame(String storeName)
  {
    System.out.println("canLoadGame() - in");
    boolean canLoad;
    try
    {
      boolean hasRecords;
      recordStore=RecordStore.openRecordStore(storeName,false);
      RecordEnumeration recordEnumeration=recordStore.enumerateRecords(null,null,false);
      hasRecords=recordEnumeration.numRecords()>0;
      recordStore.closeRecordStore();
      // Cleared after a successful close, so the cleanup below closes only a store left open by an
      // exception.
      recordStore=null;
      System.gc();
      canLoad=hasRecords;
    }
    catch(Exception e)
    {
      canLoad=false;
    }
    if(recordStore!=null)
      {
        try
        {
          recordStore.closeRecordStore();
        }
        catch(Exception ignored) {}
      }
    recordStore=null;
    System.gc();
    System.out.println("canLoadGame() - out ret:"+canLoad);
    return canLoad;
  }
}
