/*
 * An idle state with no enter or exit work and zero duration, built with number 3.
 */
package unnamed;

import com.raltenex.sm.State;

final class StoppedState extends State {
    @Override
    public final void onEnter() {
    }

    @Override
    public final void onExit() {
    }

    @Override
    public final long getDuration() {
        return 0;
    }

    public StoppedState() {
        super(3);
        this.state = 3;
    }
}
