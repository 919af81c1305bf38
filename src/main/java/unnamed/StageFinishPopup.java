/*
 * Shows the cleared level's number and closes on NEXT.
 */
package unnamed;

/**
 * The level is cleared: the cleared level's number, and NEXT, which closes it and starts the next.
 */
public class StageFinishPopup extends GameDialog {
    public StageFinishPopup() {
        super("main/界面组件/stage_finish");
        // The stage index has already moved on, so one is taken off: index 5 shows 4.
        contentView.setValue("var", context.playerModel.stageGame.getStageIndex() - 1);
        contentView.refresh();
        button("nextBtn", button -> close());
    }
}
