/*
 * Tests of the rent pay apply bill's submit check, run as the platform runs it.
 */
package kd.tmc.fl.business;

import static kd.tmc.fl.example.LeasePlatformExample.bill;
import static kd.tmc.fl.example.LeasePlatformExample.date;
import static kd.tmc.fl.example.LeasePlatformExample.save;
import static kd.tmc.fl.example.LeasePlatformExample.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fl.business.validate.apply.rentpay.RentPayApplyBillSubmitValidator;

class RentPayApplyBillSubmitValidatorTest {

    @Test
    void eachEmptyFieldGivesOneMessage() {
        // Each pass builds a fresh, complete bill, so exactly one field is blank when the check
        // runs again.
        for (String field : new String[]{"amount", "currency", "prerepaydate", "org"}) {
            DynamicObject apply = bill("fl_rentpayapply", "amount", 100, "currency", bill("bd_currency", "id", 1L),
                    "prerepaydate", date("2026-04-30"), "org", bill("bos_org", "id", 1L));
            // The complete bill must pass first, so the message below comes only from the field
            // just emptied.
            assertEquals(List.of(), validate(new RentPayApplyBillSubmitValidator(), "fl_rentpayapply", save(apply)));
            // The amount is emptied with 0 and the other fields with null.
            apply.set(field, "amount".equals(field) ? 0 : null);
            // Each empty field gives the same single message; passing field names the failing
            // field if the assertion breaks.
            assertEquals(List.of("请先操作“租金支付选单”。"),
                    validate(new RentPayApplyBillSubmitValidator(), "fl_rentpayapply", save(apply)), field);
        }
    }
}
