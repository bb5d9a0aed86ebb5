/*
 * Stand-in for the plugspud library's ArrowIcon: the same small triangle as the Swing toolkit stand-in,
 * in the look's colours, pointing in a SwingConstants direction.
 */
package plugspud;

public class ArrowIcon extends com.sshtools.ui.swing.ArrowIcon {

	public ArrowIcon(int direction) {
		super(direction);
	}
}
