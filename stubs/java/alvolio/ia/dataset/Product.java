// Stand-in for the host framework's product: a set of meta data keywords.
package alvolio.ia.dataset;

import alvolio.share.fltdyn.time.FineTime;

import java.io.Serializable;

/**
 * A data product described by its meta data; creator and creation date are keywords of it.
 */
public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MetaData _meta = new MetaData();

    /** @return the meta data */
    public MetaData getMeta() {
        return _meta;
    }

    /** @return the creator keyword, or null */
    public String getCreator() {
        Parameter creator = _meta.get("creator");
        return creator == null ? null : (String) creator.getValue();
    }

    /** @param creator the software that created the product */
    public void setCreator(String creator) {
        _meta.set("creator", new Parameter(creator));
    }

    /** @param date when the product was created */
    public void setCreationDate(FineTime date) {
        _meta.set("creationDate", new Parameter(date));
    }
}
