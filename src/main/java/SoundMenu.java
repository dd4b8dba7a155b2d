/*
 * Volume settings screen. The constructor loads its images from the menu archive and only then
 * turns drawing on. Each update moves MainCanvas.volume in steps of 10, clamped to 0–100, and
 * passes it to the music player, or saves and leaves for another scene. Render draws the volume
 * bar and clips it to a width equal to the volume, and release drops the image references.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SoundMenu implements SceneScreen
{
  Image background;

  Image yesImage;

  int yesHalfWidth;

  int yesHeight;

  Image speaker;

  int speakerHalfWidth;

  int speakerHeight;

  Image volumeImage;

  int volumeWidth;

  int volumeHalfHeight;

  Image soundImage;

  int soundWidth;

  int soundHeight;

  Image titleImage;

  int titleWidth;

  int titleHalfHeight;

  Image arrowImage;

  int arrowFrameWidth;

  int arrowHeight;

  boolean firstFrame;

  /**
   * Volume screen; MainCanvas.volume holds the volume, 0 to 100 in steps of 10.
   */
  public SoundMenu ()
  {
    MainCanvas.inputEnabled = true;
    MainCanvas.frameCount = 0;
    firstFrame = true;
    loadImages ();
    // Drawing is enabled only after loadImages has set every image and size that render reads.
    MainCanvas.drawEnabled = true;
  }

  private void loadImages ()
  {
    ResourceArchive archive = null;

    archive = new ResourceArchive ("/pak_240/menu.pak");
    background = archive.getImage ("/background.png");
    yesImage = archive.getImage ("/yn.png");
    yesHalfWidth = (yesImage.getWidth () >> 1);
    yesHeight = yesImage.getHeight ();
    speaker = archive.getImage ("/speaker.png");
    speakerHalfWidth = (speaker.getWidth () >> 1);
    speakerHeight = speaker.getHeight ();
    volumeImage = archive.getImage ("/volume.png");
    volumeWidth = volumeImage.getWidth ();
    volumeHalfHeight = (volumeImage.getHeight () >> 1);
    soundImage = archive.getImage ("/sound.png");
    soundWidth = soundImage.getWidth ();
    soundHeight = soundImage.getHeight ();
    titleImage = archive.getImage ("/othertitle.png");
    titleWidth = titleImage.getWidth ();
    titleHalfHeight = (titleImage.getHeight () / 2);
    arrowImage = archive.getImage ("/selectmodearrow.png");
    // The arrow image holds four frames side by side, so one frame is a quarter of its width;
    // render cycles them with frameCount % 4.
    arrowFrameWidth = (arrowImage.getWidth () >> 2);
    arrowHeight = arrowImage.getHeight ();
    archive = null;
  }

  public final void update ()
  {
    // The first update after construction skips key handling, so a key held when the screen opens
    // only takes effect from the next frame.
    if (firstFrame)
    {
      firstFrame = false;
    }
    else
    {
      if ((MainCanvas.isKeyHeld (16384)) || (MainCanvas.isKeyHeld (16)))
      {
        // Clamped at zero: from 0 the volume stays 0, and from 30 it becomes 20.
        MainCanvas.volume = ((MainCanvas.volume - 10 >= 0) ? MainCanvas.volume - 10 : 0);
        if (MainCanvas.music != null)
          MainCanvas.music.setVolume (MainCanvas.volume);
      }
      else if ((MainCanvas.isKeyHeld (32768)) || (MainCanvas.isKeyHeld (64)))
      {
        // Clamped at 100: from 100 the volume stays 100, and from 90 it becomes 100.
        MainCanvas.volume = ((MainCanvas.volume + 10 <= 100) ? MainCanvas.volume + 10 : 100);
        // Only raising the volume starts the music, and only when the screen was not reached from
        // the pause path.
        if (!MainCanvas.returnedFromPause)
          MainCanvas.ensureMusic ();
        if (MainCanvas.music != null)
          MainCanvas.music.setVolume (MainCanvas.volume);
      }
      else if ((MainCanvas.isKeyHeld (65536)) || (MainCanvas.isKeyHeld (32)) || (MainCanvas.isKeyHeld (262144)))
      {
        SaveData.save ();
        // Settings are saved before leaving; the pause path returns to scene 6 and the other path
        // goes on to scene 14.
        if (MainCanvas.returnedFromPause)
        {
          MainCanvas.changeScene (6);
        }
        else
        {
          MainCanvas.changeScene (14);
          if (!MainCanvas.returnedFromPause)
            MainCanvas.ensureMusic ();
        }
      }
    }
  }

  public void release ()
  {
    MainCanvas.cleanupOldData ();
    speaker = null;
    volumeImage = null;
    soundImage = null;
    titleImage = null;
    arrowImage = null;
    yesImage = null;
  }

  public final void render (Graphics g)
  {
    g.drawImage (background, 0, 0, 0);
    SpriteDrawer.draw (g, titleImage, 5, 7, 0, titleWidth, titleHalfHeight);
    int soundX = 40; int soundY = 100;
    int speakerX = soundX + 10; int volumeY = soundY + soundHeight + 20;
    // Subtraction binds tighter than the shift, so the speaker is centred vertically in the bar's
    // band: a half height of 20 and a speaker of 12 give an offset of 4.
    int speakerY = volumeY + (volumeHalfHeight - speakerHeight >> 1);
    g.drawImage (soundImage, soundX, soundY, 0);
    // At zero volume the speaker uses frame index 1 and the bar gets no fill.
    if (MainCanvas.volume == 0)
    {
      SpriteDrawer.draw (g, speaker, speakerX, speakerY, 1, speakerHalfWidth, speakerHeight);
      SpriteDrawer.draw (g, volumeImage, speakerX + speakerHalfWidth + 15, volumeY, 0, volumeWidth, volumeHalfHeight);
    }
    else
    {
      SpriteDrawer.draw (g, speaker, speakerX, speakerY, 0, speakerHalfWidth, speakerHeight);
      SpriteDrawer.draw (g, volumeImage, speakerX + speakerHalfWidth + 15, volumeY, 0, volumeWidth, volumeHalfHeight);
      // Reveal the filled half of the volume bar up to the current level
      g.setClip (speakerX + speakerHalfWidth + 15, volumeY, MainCanvas.volume, volumeHalfHeight);
      // Drawing the whole image raised by volumeHalfHeight puts its lower half in the band, and
      // the clip shows only the first volume pixels; a volume of 30 shows 30 pixels.
      g.drawImage (volumeImage, speakerX + speakerHalfWidth + 15, volumeY - volumeHalfHeight, 0);
      // The clip is reset to the full 240×320 screen so later drawing is not cut to the bar.
      g.setClip (0, 0, 240, 320);
    }
    if (MainCanvas.screenActive)
    {
      // The right arrow sits 10 pixels past the bar and is offset by a flagOrder entry picked by
      // frameCount, so its position steps through that table.
      SpriteDrawer.draw (g, arrowImage, 10 + speakerX + speakerHalfWidth + 15 + volumeWidth + MainCanvas.flagOrder[(MainCanvas.frameCount % MainCanvas.flagOrder.length)], volumeY + 20, MainCanvas.frameCount % 4, arrowFrameWidth, arrowHeight);
      g.setClip (speakerX - 40, volumeY + 20, 50, arrowHeight);
      // The mirrored left arrow is clipped to a 50-pixel band left of the speaker, and its
      // flagOrder index is 3 frames ahead of the right arrow's.
      SpriteDrawer.draw (g, arrowImage, arrowFrameWidth * (MainCanvas.frameCount % 4), 0, arrowFrameWidth, arrowHeight, Sprite.TRANS_MIRROR, speakerX - 28 + MainCanvas.flagOrder[((MainCanvas.frameCount + 3) % MainCanvas.flagOrder.length)], volumeY + 20);
      MainCanvas.drawMenuIcons(g, 2, -1);
    }
  }
}
