package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Returns resources from the jar file. */

public final class ResourceLoader {

	/**
	 * Shared by every load: each new ResourceLoader replaces it, so a load must finish before the
	 * next one starts.
	 */
	private static DataInputStream stream = null;

    // Level data and sound files
	public static String[] levelPaths = { 
        "/res/woods4.col", "/res/woods4.scr", "/res/woods4.sen",
        "/res/woods5.col", "/res/woods5.scr", "/res/woods5.sen",
        "/res/woodsbonus2.col", "/res/woodsbonus2.scr",
        "/res/woodsbonus2.sen", "/res/camp4.col",
        "/res/camp4.scr", "/res/camp4.sen",
        "/res/camp5.col", "/res/camp5.scr",
        "/res/camp5.sen", "/res/campbonus2.col",
        "/res/campbonus2.scr", "/res/campbonus2.sen",
        "/res/cling.ott", "/res/cnock.ott"};

	
	// Image files
	public static String[] imagePaths = {
        "/woods.png",		// 1
        "/camp.png",		// 2
        "/woodsback.png",	// 3
        "/campback.png",	// 4
        "/Hstand.png", 		// 5
        "/Hwalk.png",       // 6
        "/Hcrouch.png",     // 7
        "/Hjump.png",       // 8
        "/Hpush.png",		// 9
        "/Hdrink.png",		// 10
        "/Hattack.png", 	// 11
        "/Istand.png",      // 12
        "/Swalk.png",       // 13
        "/Sattack.png",     // 14
        "/Sdie.png",        // 15
        "/bonus.png",       // 16
        "/explosion.png",   // 17
        "/Rstand.png",      // 18
        "/bag.png",         // 19
        "/switch.png",      // 20
        "/platform.png",    // 21
        "/connect.png",     // 22
        "/twist.png",       // 23
        "/logo_infusio.png",// 24
       	"/logo_cmcc.png",   // 25
        "/logo_sp.png", 	// 26
        "/digits.png", 		// 27
        "/splash_head.png", // 28
        "/splash_title_fr.png",// 29
        "/title_asterix.png", // 30
        "/title_papyrus.png",	// 31
        "/tiling_asterix.png",// 32
        "/cadre_selection.png",//33
        "/note.png",         // 34
        "/arrow.png",        // 35
        "/arrow_left.png",   // 36
        "/arrow_right.png",  // 37
        "/serpette_black.png", //38
        "/serpette_gold.png", // 39
        "/head_asterix.png",	// 40
        "/head_panoramix.png",		// 41
        "/head_obelix.png"		// 42
	};
	
	/** Localized strings. */
	public static final String[] texts =
    {
	"是", // 00 -> Yes.
		"否", // 01 -> No.
		"开始", // 02 -> Start
		"成绩", // 03 -> Score
		"选项", // 04 -> Options
		"说明", // 05 -> Instructions
		"退出", // 06 -> Exit

		"新游戏", // 07 -> New Game
		"加载游戏", // 08 -> Load Game
		"返回菜单\n",//09
		"发送成绩\n", // 10 -> "Send score"
		"排行榜\n", // 11 -> "Leaderboard"
		"加载排行榜\n", // 12 -> "Load leaderboard"
		"您的当前成绩:\n",//13-> "Current Score:"
		"点\n",//14 -> "pts"

		"返回",//15
		"",		  // 16
		"",			//17
		"",			//18
		"",			//19
		"",			//20
		"",			//21
		"",			//22

		"关于", // 23 -> About
		"帮助", // 24 -> Help

		"是否要开始\n一个新游戏?\n",
		"是否要加载\n之前的游戏?\n",
		"阿斯泰里斯，\n出事了！奥贝\n利斯喝下了整\n锅的神奇药水\n变成了雕像！\n更糟的是，罗\n马人趁机在夜\n里绑架了他。\n",
		"太可怕了！\n",
		"赶快，阿斯泰\n里斯。带上这\n瓶神奇药水。\n",
		"我将会带上小\n狗玛蒂斯，他\n能帮助我找到\n奥贝利斯。我\n一定会把他救\n出来的！\n",
		"愿主保佑你，\n阿斯泰里斯！\n",
		
		"保存", // 32 -> Save
		"继续", // 33 -> Continue
		"成绩", // 34 -> Score
        "总分: ", // 35 -> "Total:"
        "时间: ", // 36 -> "Time "
        "\n\n高卢奇兵（卡通巨著）\n\n"+//37
		"开发商:\n"+
		"Example Studio 公司\n\n"+
		"客服电话:\n"+
		"000-00000000\n\n"+
		"客服EMAIL:\n"+
		"service@mail.example\n",
        "阿斯泰里斯是\n"+
		"一位机智勇敢\n"+
		"的高卢勇士，\n"+
		"他时刻准备着\n"+
		"接受危险的任\n"+
		"务。祭司巴诺\n"+
		"拉米斯配制的\n"+
		"神奇药水帮助\n"+
		"他总是能够从\n"+
		"最糟糕的情况\n"+
		"下脱身而出。\n",
		"奥贝利斯是阿\n"+
		"斯泰里斯的好\n"+
		"朋友，是个能\n"+
		"背动巨石的大\n"+
		"力士。他喜欢\n"+
		"烤野猪肉，热\n"+
		"爱战斗。幼年\n"+
		"时，他不小心\n"+
		"掉进了一锅神\n"+
		"奇药水中，立\n"+
		"刻就变得勇猛\n"+
		"无敌。于是，\n"+
		"奥贝利斯常冒\n"+
		"着被祭司责备\n"+
		"的风险去偷喝\n"+
		"药水。\n",
		"巴诺拉米斯，\n"+
		"村里的祭司，\n"+
		"一位智者。只\n"+
		"有他知道神奇\n"+
		"药水的秘密，\n"+
		"他清楚奥贝利\n"+
		"斯不应该再喝\n"+
		"神奇药水，所\n"+
		"以总是严格地\n"+
		"禁止他接触药\n"+
		"水。\n",

		//加载,继续,菜单,游戏结束!,解锁!
           "加载",//41
           "继续",//42
           "菜单",//43
           "游戏结束!",//44
           "解锁!\n",//45

		//您要保存游戏进度吗？,您的进度已被保存。
			"您要保存游\n戏进度吗？\n",//46
			"您的进度已\n经被保存。\n",//47
			"", 			//48
			"", //49
			"",//50
		//您真的要退出游戏吗？

			"您真的要退\n"+//51
			"出游戏吗？\n",
            
		"高卢奇兵(卡通巨著)\n\n"+//52
		"源于法国最成\n"+
		"功的长篇漫画,\n"+
		"高卢勇士再现\n"+
		"手机!\n\n"+
		"高卢人的村子\n"+
		"正在受到威胁!\n"+
		"奥贝利斯不顾\n"+
		"祭司的劝阻,喝\n"+
		"了过多的神奇\n"+
		"药水,被变成雕\n"+
		"像,罗马人趁机\n"+
		"绑架了他.帮助\n"+
		"阿斯泰里斯闯\n"+
		"过4道关卡,将\n"+
		"好朋友奥贝利\n"+
		"斯营救出来.当\n"+
		"然路上机关重\n"+
		"重,充满了艰难\n"+
		"险阻,考验高卢\n"+
		"勇士的时刻到\n"+
		"了!\n\n"+
		"以下是在\n"+
		"游戏中和\n"+
		"菜单中\n"+
		"按键的\n"+
		"帮助信息:\n\n"+
		"左软键 - 确定\n\n"+
		"右软键 - 菜单中返回\n\n"+
		"数字键1 - 左上斜跳\n\n"+
		"数字键2 - 跳，\n在菜单中向上\n\n"+
		"数字键3 - 右上斜跳\n\n"+
		"数字键4 - 向左移动，\n菜单中向左\n\n"+
		"数字键5 - 攻击，\n确认选择\n\n"+
		"数字键6 - 向右移动，\n菜单中向右\n\n"+
		"数字键8 - 趴下,\n菜单中向下\n\n"+
		"在游戏中使用\n"+
		"绿色箭头下方\n"+
		"的按键来暂停\n"+
		"游戏。\n",
        
        "","","","","","声音","声音？\n"
	};
	
	/** Constructor. Opens a resource stream from the jar. */
	
    public ResourceLoader(String file) {
		// Sets the static stream, marked at its start so that a stream that supports it can be
		// reset after counting. Failures here are swallowed, so the later read fails instead and
		// the load methods return null.
		try { stream = new DataInputStream(getClass().getResourceAsStream(file)); stream.mark(Integer.MAX_VALUE); }
		catch(Exception ex) {}
	}
	
	/** Returns a localized string. */
	
	public final static String getText(int idx) { return texts[idx]; }
	
	/** Loads an object from file. */
	
	public final static byte[] loadBytes(int idx) {
		// Any failure, including an index outside 60..79, returns null.
		try {
            // 60 maps to levelPaths[0] and 79 to cnock.ott. For example, 62 gives woods4.sen.
            new ResourceLoader(levelPaths[idx - 60]); // ids of these resources start at 60
			int count = 0;
			byte[] data = null;

			while(stream.read() != -1) count++;

			// The counting pass consumed the stream, so it is rewound or reopened before the bytes
			// are read.
			if(stream.markSupported()) stream.reset();
			else { stream.close(); new ResourceLoader(levelPaths[idx - 60]); }

			// The count from the first pass gives the exact size of the buffer.
			data = new byte[count];
			stream.readFully(data, 0, count);

			return data;
		}
		catch(Exception ex) { return null; }
		finally { try { stream.close(); } catch(Exception ex) {} }
	}
	
	/** Loads an image from file. */
	
	public final static Image loadImage(int idx) {
		byte[] data = null;
		
		try {
            // 80 maps to imagePaths[0], so the image numbered N in the list has id 79 + N. For
            // example, 120 gives head_panoramix.png and 119 gives head_asterix.png. Valid ids are
            // 80..121.
            new ResourceLoader(imagePaths[idx - 80]); // ids of images start at 80
			int count = 0;
			while(stream.read() != -1) count++;

			if(stream.markSupported()) stream.reset();
			else { stream.close(); new ResourceLoader(imagePaths[idx - 80]); }

			data = new byte[count];
			stream.readFully(data, 0, count);

			// Any read or decode failure falls through to the catch and returns null.
			return Image.createImage(data, 0, data.length);
		}
		catch(Exception ex) { return null; }
		finally { try { stream.close(); } catch(Exception ex) {} }
	}
	
	/** Draws a region of an image, clipped to the screen and the current clip. */
	public static final void drawClipped(Graphics g, Image img,
			int sx, int sy, int sw, int sh, int manipulation,
			int dx, int dy, int anchor) {
		// The drawn area is the destination rectangle cut to the back buffer and to the current
		// clip.
		int left = dx, top = dy;
		// The right and bottom edges cannot pass the back buffer edges.
		final int ex = Math.min(GameScreen.backBuffer.getWidth(), dx + sw);
		final int ey = Math.min(GameScreen.backBuffer.getHeight(), dy + sh);
		final int cx = g.getClipX(), cy = g.getClipY();
		final int cw = g.getClipWidth(), ch = g.getClipHeight();

		if (left < cx) left = cx;
		// The width runs from the clipped left edge to the nearer right edge. For example, dx=-10,
		// sw=40 and a clip of 0..176 give left=0, ex=30 and sw=30. With no overlap the width is
		// zero or negative.
		if (ex > cx+cw) sw = cx+cw - left; else sw = ex - left;

		if (top < cy) top = cy;
		if (ey > cy+ch) sh = cy+ch - top; else sh = ey - top;

		// Set temporary clipping that only draws the area we're interested in
		g.setClip(left, top, sw, sh);
		// The whole image is placed so that source point (sx,sy) lands on (dx,dy). The temporary
		// clip keeps only the requested region.
		DirectUtils.getDirectGraphics(g).drawImage(img, dx - sx, dy - sy,
				anchor, manipulation);
		g.setClip(cx, cy, cw, ch);  // restore the previous clip
	}
	
}
