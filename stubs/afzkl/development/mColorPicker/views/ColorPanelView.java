// Stand-in for the colour picker library's panel, which no package registry serves: it paints
// its colour.
package afzkl.development.mColorPicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the colour. */
	public void a(int color) {
		setBackgroundColor(color);
	}
}
