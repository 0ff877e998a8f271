// Stand-in for the design library's FloatingActionButton (not served here): a plain framework
// Button, which carries its word as text.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Extends Button here; the library's FloatingActionButton is an ImageButton.
 */
public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
