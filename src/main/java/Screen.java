/*
 * Base for timed screens whose tick counts frames and marks the screen finished once framesLeft
 * runs out.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
	public int offsetX;
	public int offsetY;// 变量偏移量y
	public int framesLeft;// 剩余帧数
	public boolean finished;// 完成标志
	public int tick;// 已显示帧数
	public int left;
	public int top;
	public int width;

	public abstract void render(Graphics g);// 抽象方法，渲染屏幕，传入图形上下文

	public void tick() {
		tick++;
		countDown();// 调用计数方法
	}

	public void configureLayout() {
		tick = 0;
	}

	/**
	 * Input stays disabled while frames remain. With framesLeft 2, two ticks disable input and the
	 * third sets finished and re-enables it.
	 */
	public void countDown() {
		this.framesLeft--;// 剩余帧数减一
		if (this.framesLeft < 0) {// 剩余帧数小于0
			this.finished = true;// 完成状态为true
			MainCanvas.inputEnabled = true;
			Player.busy = false;
		} else {
			MainCanvas.inputEnabled = false;
		}

	}
}
