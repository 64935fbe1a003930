// Stand-in for the colour picker library's picker view, which no package registry serves: a hue
// band over a saturation and value square; a touch picks the colour under it and tells the listener.
package afzkl.development.mColorPicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
	private final Paint paint = new Paint();
	private final float[] hsv = { 0f, 1f, 1f };
	private int color = Color.WHITE;
	private a listener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the colour shown as picked. */
	public void a(int color) {
		this.color = color;
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public void a(a listener) {
		this.listener = listener;
	}

	/** The colour picked. */
	public int a() {
		return color;
	}

	/** The colour at a point: the top fifth picks the hue, the rest saturation (x) and value (y). */
	private int colorAt(float x, float y) {
		float fx = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth())));
		float band = getHeight() / 5f;
		if (y < band) {
			return Color.HSVToColor(new float[] { fx * 360f, 1f, 1f });
		}
		float fy = Math.max(0f, Math.min(1f, (y - band) / Math.max(1f, getHeight() - band)));
		return Color.HSVToColor(new float[] { hsv[0], fx, 1f - fy });
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		a(colorAt(event.getX(), event.getY()));
		if (listener != null) {
			listener.a(color);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int steps = 24;
		float w = getWidth() / (float) steps;
		float band = getHeight() / 5f;
		float h = (getHeight() - band) / steps;
		for (int i = 0; i < steps; i++) {
			paint.setColor(Color.HSVToColor(new float[] { i * 360f / steps, 1f, 1f }));
			canvas.drawRect(i * w, 0, (i + 1) * w, band, paint);
			for (int j = 0; j < steps; j++) {
				paint.setColor(Color.HSVToColor(new float[] { hsv[0], i / (float) (steps - 1), 1f - j / (float) (steps - 1) }));
				canvas.drawRect(i * w, band + j * h, (i + 1) * w, band + (j + 1) * h, paint);
			}
		}
	}
}
