/*
 * Keeps the game's Chinese interface text in one positional table, exposes selected entries as
 * named constants, and builds the menu arrays from them. It also offers a helper that sets a font
 * and draws one string. All values are resolved during static initialization, so they are fixed
 * once the class loads.
 */
package ball;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class UiStrings {
    /**
     * Entries are picked by position below, so empty strings act as placeholders that keep later
     * indices in place; inserting or removing an entry shifts every constant after it.
     */
    private static String[] strings = new String[]{"准备开始！",
            "没有可移动的了！", "游戏结束！",
            "游戏结束", "得分", "", "", "", "错误", "请等待",
            "加载，请稍后…", "", "", "", "确定", "取消", "是",
            "否", "选择", "后退", "保存", "帮助", "退出", "购买",
            "复位", "菜单", "你确定要把最高分还原吗？",
            "游戏目标", "游戏模式", "游戏控制",
            "得分规则", "支持", "帮助", "失败-开始", "退出",
            "你确定要返回主菜单吗?", "关于", "试玩结束",
            "", "音效开启", "进入输入手机号界面",
            "输入过的手机号为", "选项", "继续", "帮助",
            "返回主菜单", "游戏暂停", "暂停", "。", "。",
            "再继续", "按确定键再继续", "高分榜",
            "<<  本地排行榜  >>", "<<  网络排行榜  >>"};
    public static final String gameOver = strings[3];
    public static final String score = strings[4];
    public static final String help = strings[32];
    public static final String exit = strings[34];
    public static final String backToMenuConfirm = strings[35];
    public static final String about = strings[36];
    public static final String soundOn = strings[39];
    public static final String enterPhoneInput = strings[40];
    public static final String options = strings[42];
    /**
     * Static fields initialize in textual order, so these private entries must stay above the menu
     * arrays that use them, or those menus would hold null.
     */
    private static String continueGame = strings[43];
    private static String helpMenu = strings[44];
    private static String backToMenu = strings[45];
    public static final String gamePaused = strings[46];
    public static final String localRanking = strings[53];
    public static final String onlineRanking = strings[54];
    public static final String[] pauseMenu = new String[]{continueGame, options, helpMenu, backToMenu};
    /**
     * Same items as pauseMenu with a literal retry entry inserted at position 3, which moves the
     * back-to-menu item to position 4.
     */
    public static final String[] gameOverMenu = new String[]{continueGame, options, helpMenu, "重试", backToMenu};
    public static final String[] settingsMenu = new String[]{soundOn, enterPhoneInput};
    public static final String[] soundMenu = new String[]{soundOn};
    public static final String[] helpTopics = new String[]{"游戏目标", "游戏模式", "游戏控制", "得分规则"};
    public static final String[] timeModeRanking = new String[]{"时间模式排行榜"};
    /**
     * Holds one description per helpTopics entry, in the same order; paragraphs within an entry
     * are separated by '\n'.
     */
    public static final String[] helpDescriptions = new String[]{
        "在我们生存的星球上，大地、海洋、天空都存在许多有害污染物，越来越多的污染物侵蚀着这个世界，危害着人类的健康，为了一个绿色环保的家园大家一起来努力吧~\n" +
            "移动相邻的污染物，当三个及三个以上的同类污染物横向或者纵向排列在一起时就可以将它们清除。",
        "时间模式\n时间模式中屏幕上方的清洁度槽会逐渐减少，玩家需要不断清除污染物来增加清洁度，当清洁度槽填满后即可过关，而如果清洁度耗尽则游戏结束，如果玩家没有可移动的污染物游戏会自动刷新。\n\n经典模式\n经典模式中屏幕上方会有一条清洁度槽，玩家需要不断清除污染物将其填满才能过关，此模式中不限清洁，但是如果玩家没有可移动的污染物游戏将会自动刷新。\n\n解谜模式\n玩家需要在限定的步数内清除所有污染物，否则游戏自动刷新。\n\n无尽模式\n无尽模式需要在打通时间模式后解锁，但是其中没有任何限制，当玩家取得一定的分数后将会获得不同的称号，请努力争取吧！",
        "用模拟键盘的方向键、方向键或数字键“2、4、6、8”来移动光标。按确定键或“5”键选定一个污染物，然后使用方向键来和临近的污染物交换位置。“*、0、#”键和模拟键盘“C、B、D”键可依次使用屏幕下方的三种道具，其中蓝宝石可提示能够移动的污染物，红宝石为随机清除污染物，青色宝石为随即清除某种类型的污染物。左软键可暂停游戏并调出菜单。",
        "消去3个或者3个以上的污染物可以获得分数，一次性清除4个污染物可随机获得一个炸弹或者横向清除装置，一次性清除5个或以上的污染物可以获得十字激光武器。\n\n连续消除2次以上时开始计算连击，每次连击得分x1.5倍，超过5次连击得分将x2倍。"
    };

    public static void drawText(Font font, Graphics g, String text, int x, int y, int anchor) {
        // The font remains set on g after the call, so later drawing on the same Graphics also
        // uses it.
        g.setFont(font);
        g.drawString(text, x, y, anchor);
    }
}
