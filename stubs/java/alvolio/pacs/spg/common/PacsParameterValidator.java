// Stand-in for the instrument's task parameter check.
package alvolio.pacs.spg.common;

import alvolio.ia.dataset.Parameter;
import alvolio.ia.obs.ObservationContext;
import alvolio.ia.task.ParameterValidator;

/**
 * Accepts only observation contexts of the instrument PACS.
 */
public class PacsParameterValidator implements ParameterValidator {

    @Override
    public void validate(Object value) {
        Parameter instrument = ((ObservationContext) value).getMeta().get("instrument");
        if (instrument == null || !"PACS".equals(instrument.getValue())) {
            throw new IllegalArgumentException("Not a PACS observation: instrument is " + instrument);
        }
    }
}
