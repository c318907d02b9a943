// Example start, standing in for the host's console (which calls tasks) and its systematic
// processing (which calls the extended locators).
package alvolio.share.console;

import alvolio.ia.dataset.Product;
import alvolio.ia.obs.ObservationContext;
import alvolio.ia.pal.MapContext;
import alvolio.ia.pg.ExtendedLocator;
import alvolio.ia.pg.Instrument;
import alvolio.pacs.spg.pipeline.PacsExtendedLocator25;
import alvolio.pacs.spg.pipeline.PacsExtendedLocator3;
import alvolio.pacs.spg.pipeline.RunPacsSpgTask;

import java.util.Arrays;

/**
 * Runs runPacsSpg, or an extended locator, from the command line.
 */
public final class PipelineConsole {

    private PipelineConsole() {
    }

    /**
     * @param args {@code run NAME=VALUE...} or {@code locate 25|3 OBSID}
     * @throws Exception when a locator file cannot be read
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("run")) {
            run(Arrays.copyOfRange(args, 1, args.length));
        } else if (args.length == 3 && args[0].equals("locate")) {
            ExtendedLocator locator = args[1].equals("25") ? new PacsExtendedLocator25()
                    : new PacsExtendedLocator3();
            System.out.println(Arrays.toString(
                    locator.find(Long.parseLong(args[2]), Instrument.PACS, null)));
        } else {
            System.err.println("usage: run NAME=VALUE... | locate 25|3 OBSID");
            System.exit(2);
        }
    }

    private static void run(String[] assignments) {
        RunPacsSpgTask task = new RunPacsSpgTask();
        ObservationContext obs;
        try {
            for (String assignment : assignments) {
                String name = assignment.substring(0, assignment.indexOf('='));
                String value = assignment.substring(name.length() + 1);
                task.setValue(name, name.equals("obsid") ? Long.valueOf(value)
                        : name.equals("startFromTm") ? Boolean.valueOf(value)
                        : name.equals("cameraList") ? Arrays.asList(value.split(",")) : value);
            }
            task.execute();
            obs = (ObservationContext) task.getValue("obs");
        } catch (RuntimeException e) {
            System.err.println("runPacsSpg failed: " + e.getMessage());
            System.exit(1);
            return;
        }
        System.out.println("obsid " + obs.getObsid() + ", state " + obs.getObsState());
        for (String name : obs.keySet()) {
            Product entry = obs.get(name);
            System.out.println("  " + name
                    + (entry instanceof MapContext ? " " + ((MapContext) entry).keySet() : ""));
        }
    }
}
