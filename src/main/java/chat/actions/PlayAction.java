/*
 * Play and pause toggle whose button and label follow the playing flag, which only setPlaying
 * changes. While playing, it offers a StopSoundAction wrapped around a shared stop command;
 * otherwise it offers an audio sound action from ActionFactory.
 */
package chat.actions;

import app.action.Action;
import app.action.ActionFactory;
import app.action.StopSoundAction;
import action.ParamMap;
import navigation.RunnerContext;

public class PlayAction extends ChatAction {
    /**
     * Built once in the static block and shared by every instance; writing action.Action in full
     * keeps it apart from the imported app.action.Action.
     */
    private final static action.Action stopSoundCommand;
    private final static action.Action resumeSoundCommand;

    static {
        action.Action stopSound = new action.Action(action.Action.ActionType.ACTION_STOP_SOUND, "");
        ParamMap stopSoundParams = new ParamMap();
        stopSoundParams.put("value", "audio");
        stopSound.setAttributes(stopSoundParams);
        stopSoundCommand = stopSound;

        action.Action resumeSound = new action.Action(action.Action.ActionType.ACTION_RESUME_SOUND, "");
        ParamMap resumeSoundParams = new ParamMap();
        resumeSoundParams.put("value", "audio");
        resumeSound.setAttributes(resumeSoundParams);
        resumeSoundCommand = resumeSound;
    }

    private boolean playing = false;

    public PlayAction(RunnerContext settings) {
        this("پخش", settings);
    }

    public PlayAction(String label, RunnerContext settings) {
        super("play", label, settings);
    }

    @Override
    public Action[] getButtons() {
        if (this.playing) {
            return new Action[] { new StopSoundAction(stopSoundCommand, getSettings())};
        }

        return new Action[]{ActionFactory.createAudioSound(getSettings())};
    }

    @Override
    public String getLabel() {
        // Ignores the label given to the constructor and returns one of two fixed strings, chosen
        // by playing.
        return this.playing ? "مکث" : "پخش";
    }

    public void setPlaying(boolean newValue){
        this.playing = newValue;
    }
}
