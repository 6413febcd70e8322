/*
 * Base for screens: keeps the view rectangle set by setBounds, plus a byte state whose millisecond
 * timer setState zeroes and subclasses advance in their own updates.
 */
package ball;

abstract class BaseScreen {
    protected int viewX;      // 视图 X 坐标
    protected int viewY;      // 视图 Y 坐标
    protected int viewWidth;  // 视图宽度
    protected int viewHeight; // 视图高度
    protected byte state;     // 当前状态
    protected long stateTime; // 当前状态持续时间(ms)

    public final synchronized byte getState() {
        return state;
    }

    public synchronized void setState(byte newState) {
        state = newState;
        stateTime = 0L;
    }

    public final void setBounds(int x, int y, int w, int h) {
        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;
    }
}
