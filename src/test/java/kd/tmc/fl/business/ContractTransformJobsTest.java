/*
 * Tests of the contract change jobs: saving a change request (J4), run as the platform runs it.
 */
package kd.tmc.fl.business;

import static kd.tmc.fl.example.LeasePlatformExample.bill;
import static kd.tmc.fl.example.LeasePlatformExample.process;
import static kd.tmc.fl.example.LeasePlatformExample.row;
import static kd.tmc.fl.example.LeasePlatformExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fl.business.opservice.transform.ContractTransformSaveService;

class ContractTransformJobsTest {

    @Test
    void saveJoinsLeaseholdsInRowOrder() {
        DynamicObject transform = bill("fl_contracttransform", "leasehold", "Old");
        row(transform, "entry_leaseinfo", "l_leasehold", "B");
        row(transform, "entry_leaseinfo", "l_leasehold", "A");
        assertEquals("B,A", process(new ContractTransformSaveService(), "fl_contracttransform", save(transform))[0].getString("leasehold"));
        DynamicObject empty = bill("fl_contracttransform", "leasehold", "Old");
        assertEquals("Old", process(new ContractTransformSaveService(), "fl_contracttransform", save(empty))[0].getString("leasehold"));
    }
}
