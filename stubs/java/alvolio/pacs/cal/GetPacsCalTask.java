// Stand-in for the instrument's calibration tree task: it makes a tree for the observation
// without the instrument's calibration files.
package alvolio.pacs.cal;

import alvolio.ia.dataset.Parameter;
import alvolio.ia.obs.ObservationContext;
import alvolio.ia.task.SignatureEntry;
import alvolio.ia.task.Task;
import alvolio.ia.task.util.TaskUtil;

/**
 * Gives the calibration tree for an observation.
 */
public class GetPacsCalTask extends Task {

    /**
     * Input "obs", output "calTree".
     */
    public GetPacsCalTask() {
        setName("getCalTree");
        addTaskParameter(TaskUtil.buildParameter("obs", ObservationContext.class,
                SignatureEntry.Type.IN, true, null, false, "The observation to calibrate"));
        addTaskParameter(TaskUtil.buildParameter("calTree", PacsCal.class,
                SignatureEntry.Type.OUT, true, null, false, "Its calibration tree"));
    }

    @Override
    public void execute() {
        ObservationContext obs = (ObservationContext) getValue("obs");
        PacsCal cal = new PacsCal();
        cal.getMeta().set("obsid", new Parameter(obs.getObsid()));
        setValue("calTree", cal);
    }
}
