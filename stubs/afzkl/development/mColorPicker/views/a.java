// Stand-in for the colour picker library's listener, which no package registry serves.
package afzkl.development.mColorPicker.views;

/** Told each colour the picker picks. */
public interface a {
	void a(int color);
}
