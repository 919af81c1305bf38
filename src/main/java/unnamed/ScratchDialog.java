/*
 * Opens the scratch layout. The card button's state guards the prize, so the prize is given once.
 */
package unnamed;

/**
 * The scratch card: a tap scratches it and shows the prize.
 */
public class ScratchDialog extends PrizeDialog {
    public ScratchDialog() {
        super("main/界面组件/scratch");
        button("card", button -> {
            // Only a covered card pays: the state flips to scratched first, so a later tap gives
            // nothing.
            if ("covered".equals(button.stateComp.getState("state"))) {
                button.stateComp.setState("state", "scratched");
                givePrize();
            }
        });
        button("closeBtn", button -> close());
    }
}
