/*
 * Stand-in for the base library's AbstractTmcBizOppValidator: a check plug-in. The platform reads
 * its selector, calls validate with the bills and then reads the messages it collected.
 */
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;

public abstract class AbstractTmcBizOppValidator {

    private final List<String> errorMessages = new ArrayList<>();

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorMessages.add(message);
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
