import javax.microedition.lcdui.Graphics;

/**
 * Waiting screen shown during network fetches; update() switches scene once the service reports
 * completion.
 */
public class LoadingScreen implements SceneScreen
{
	LoadingScreen()
	{
		MainCanvas.loginStep = 1;
	}

	public void release()
	{
		MainCanvas.cleanupOldData();
	}

	public void update()
	{
		// This key aborts the wait and jumps to scene 14 with loginCancelled set.
		if (MainCanvas.isKeyPressed(131072))
		{
			MainCanvas.loginCancelled = true;
			MainCanvas.changeScene(14);
			return;
		}
		switch (MainCanvas.serviceMode)
		{
			// Mode 1: when the client is idle, return to scene 14; while it is busy, go on to
			// scene 15 once the screen reports the fetch done.
			case 1:
				if (!XMIDlet.instance.mboxClient.isBusy())
				{
					MainCanvas.loginCancelled = false;
					MainCanvas.changeScene(14);
				}
				else
				{
					if (!XMIDlet.screen.checkLoginState())
						break;

					MainCanvas.loginCancelled = false;

					System.out.println("--ok--下载--数据--完毕---");
					MainCanvas.changeScene(15);
				}
				break;
			// Mode 2 waits only on the screen before going to scene 17.
			case 2:
				if (!XMIDlet.screen.checkLoginState())
					break;
				System.out.println("--ok--下载--排行--完毕---");
				MainCanvas.changeScene(17);
				break;
		}

	}

	public void render(Graphics g)
	{
		//画背景
		g.setColor(0x0F3468);
		// Fixed 240x320 layout; text and image positions below assume this size.
		g.fillRect(0, 0, 240, 320);

		//画内容
		g.setColor(0xFFFFFF);

		g.setFont(font);
		if (MainCanvas.serviceMode == 2)
		{
			g.drawString("联网获取数据中...", 120, 160, g.HCENTER | g.BOTTOM);
			g.drawString("取消", 200, 300, 0);
		}
		else if (XMIDlet.instance.mboxClient.isBusy())
		{
			g.drawString("联网获取数据中...", 120, 160, g.HCENTER | g.BOTTOM);
			g.drawImage(MainCanvas.helpImage, (240 - MainCanvas.helpImage.getWidth()) >> 1, 200, 0);
			g.drawString("取消", 200, 300, 0);
		}
		else
		{
			g.drawString("退出联网中...", 120, 160, g.HCENTER | g.BOTTOM);
		}
	}
}
