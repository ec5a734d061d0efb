/*
 * Pairs a bottom-bar button with its normal and active icon resource ids. activate walks the whole
 * list so exactly the matching button gets the active colour and icon, and every other one gets
 * the normal pair.
 */
package teldemex.app.foreground.activity.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Button;

import java.util.List;

/** 界面底部选项的Button */
public class OptionButton {

	/** 选项Button及其普通与激活时的图标 */
	public Button button;
	public int drawable;
	public int drawableActivated;
	
	public OptionButton(Button button, int drawable, int drawableActivated){
		this.button = button;
		this.drawable = drawable;
		this.drawableActivated = drawableActivated;
	}
	
	/** 选项图标的大小 */
	private static final int OPTION_ICON_SIZE = 50;

	/** 使得某个选项被激活，即改变成激活的颜色而且Drawable也改为对应的激活drawable */
	public static void activate(Context context, List<OptionButton> lst, Button btn, 
			int color, int colorActivated){
		for(OptionButton ob : lst){
			// Buttons are compared by reference, so btn must be the same object stored in the
			// list.
			if(ob.button == btn){
				// 找到被选择的Button
				ob.button.setTextColor(colorActivated);
				Drawable dw;
				// Context.getDrawable exists only from Lollipop on; older devices go through
				// Resources.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					dw = context.getDrawable(ob.drawableActivated);
				}else{
					dw = context.getResources().getDrawable(ob.drawableActivated);
				}
				// setCompoundDrawables draws with the bounds given, so each icon is set to 50×50
				// px before it is attached above the text.
				dw.setBounds(0, 0, OPTION_ICON_SIZE, OPTION_ICON_SIZE);
				ob.button.setCompoundDrawables(null, dw, null, null);
			}else{
				ob.button.setTextColor(color);
				Drawable dw;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					dw = context.getDrawable(ob.drawable);
				}else{
					dw = context.getResources().getDrawable(ob.drawable);
				}
				dw.setBounds(0, 0, OPTION_ICON_SIZE, OPTION_ICON_SIZE);
				ob.button.setCompoundDrawables(null, dw, null, null);
			}
		}
	}
}
