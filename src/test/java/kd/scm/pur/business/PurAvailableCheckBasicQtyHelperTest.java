/*
 * Drives each public method of PurAvailableCheckBasicQtyHelper against rows held in
 * SaveServiceHelper's in-memory store and asserts the quantities or fields it yields. Each test
 * first saves its materials, units, source entries and pur_check entries with the builders at the
 * bottom, then calls the helper, so the saves must come first. The store is static and never
 * emptied, so rows from every test stay visible to the others; each test keeps to its own hundred
 * of ids so that no query finds another test's rows. Expected values are built from strings
 * because map equality uses BigDecimal.equals, which also compares scale.
 */
package kd.scm.pur.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Each test saves its own ids into the stand-in store and runs a job of PurAvailableCheckBasicQtyHelper.
 */
class PurAvailableCheckBasicQtyHelperTest {

    @Test
    void checkEntriesSubtractInvoicedFromSourceOrOwnQty() {
        saveUnits(101L);
        save(source("im_purinbill", 111L, "10", "10"), source("im_purreceivebill", 112L, "8", "7"));
        // Entry 11 draws on inbound source 111 and entry 12 on receiving source 112. Entry 13
        // names 119, which nothing saves. Every entry is already in base unit 102, so invoiced
        // quantities need no scaling.
        save(check(11L, 101L, 102L, 102L, "20", "20", 111L, "4", "pur_instock"),
                check(12L, 101L, 102L, 102L, "20", "20", 112L, "3", "pur_receipt"),
                check(13L, 101L, 102L, 102L, "9", "9", 119L, "1", "pur_instock"));

        Map<Long, Map<String, BigDecimal>> result = PurAvailableCheckBasicQtyHelper
                .assembleMatchAvailableBasicQty(List.of(11L, 12L, 13L), new HashMap<>());

        // The source quantities less the invoiced ones give 10 − 4 = 6 for both; the entry's own
        // 20 plays no part.
        assertEquals(Map.of("qty", new BigDecimal("6"), "basicqty", new BigDecimal("6")), result.get(11L));
        // Receiving source 8 and 7 less 3 invoiced gives 5 and 4, so basicqty follows the source's
        // own base quantity, not its qty.
        assertEquals(Map.of("qty", new BigDecimal("5"), "basicqty", new BigDecimal("4")), result.get(12L));
        // no source row: the entry's own quantities less the invoiced ones
        assertEquals(Map.of("qty", new BigDecimal("8"), "basicqty", new BigDecimal("8")), result.get(13L));
    }

    @Test
    void invoicedQtyIsConvertedToBaseUnitOrTakenAsIs() {
        saveUnits(201L);
        // Units 204 and 205 are saved without convertrate.
        save(of("bd_measureunits", "id", 204L), of("bd_measureunits", "id", 205L));
        // Both inbound sources hold 5 boxes, which are 60 pieces.
        save(source("im_purinbill", 211L, "5", "60"), source("im_purinbill", 212L, "5", "60"));
        // boxes of 12, base unit piece, 2 boxes invoiced
        save(check(21L, 201L, 203L, 202L, "5", "60", 211L, "2", "pur_instock"),
                check(22L, 201L, 204L, 205L, "5", "60", 212L, "2", "pur_instock"));

        Map<Long, Map<String, BigDecimal>> result = PurAvailableCheckBasicQtyHelper
                .assembleMatchAvailableBasicQty(List.of(21L, 22L), new HashMap<>());

        // qty is 5 − 2 = 3. The 2 invoiced boxes count as 2 × 12 ÷ 1 = 24 pieces, so basicqty is
        // 60 − 24 = 36.
        assertEquals(Map.of("qty", new BigDecimal("3"), "basicqty", new BigDecimal("36")), result.get(21L));
        // units without convertrate: the invoiced quantity itself
        assertEquals(Map.of("qty", new BigDecimal("3"), "basicqty", new BigDecimal("58")), result.get(22L));
    }

    @Test
    void detailRowsGetSourceUnverifiedQtyOrZero() {
        save(source("im_purinbill", 311L, "10", "10"));
        // matched names saved source entry 311; unmatched names 319, which nothing saves.
        DynamicObject matched = of("detail", "srcbilltype", "pur_instock", "entryid", 311L);
        DynamicObject unmatched = of("detail", "srcbilltype", "pur_instock", "entryid", 319L);

        PurAvailableCheckBasicQtyHelper.assembleDetailmatchQty(List.of(matched, unmatched));

        assertEquals(new BigDecimal("10"), matched.get("unmatchqty"));
        // A row without a source entry gets BigDecimal.ZERO rather than null, and ZERO's scale of
        // 0 matches the stored values.
        assertEquals(BigDecimal.ZERO, unmatched.get("unmatchqty"));
    }

    @Test
    void modifiedDetailRowsReadThirdSourceFields() {
        save(source("im_purinbill", 411L, "10", "10"), source("im_purreceivebill", 412L, "8", "8"));
        // The row names an existing main source and an existing third source, so the test shows
        // which of the two gets written.
        DynamicObject row = of("detail", "srcbilltype", "pur_instock", "entryid", 411L, "srcbilltype3",
                "pur_receipt", "entryid3", 412L);

        PurAvailableCheckBasicQtyHelper.modifyDetailmatchQty(List.of(row));

        assertEquals(new BigDecimal("8"), row.get("unmatchqty3"));
        // unmatchqty stays unset even though source 411 exists; only the third-source field is
        // written.
        assertEquals(null, row.get("unmatchqty"));
    }

    @Test
    void availableMatchQtyReadsEachSourceTypeFromItsEntity() {
        // 511 and 513 are inbound entries, while 512 is a receiving entry.
        save(source("im_purinbill", 511L, "10", "10"), source("im_purreceivebill", 512L, "8", "8"),
                source("im_purinbill", 513L, "3", "3"));

        // pur_return reads 511 from the inbound entity, and scp_return_receipt reads from the
        // receiving entity, so 513, saved only as inbound, is absent. Keys are entry ids as
        // strings, and the values are the quantities saved on those entries.
        assertEquals(Map.of("511", new BigDecimal("10"), "512", new BigDecimal("8")),
                PurAvailableCheckBasicQtyHelper.assembleAvailableMatchQty(
                        Map.of("pur_return", Set.of(511L), "scp_return_receipt", Set.of(512L, 513L)),
                        new HashMap<>()));
        // a source type no branch names queries nothing
        assertEquals(Map.of(), PurAvailableCheckBasicQtyHelper
                .assembleAvailableMatchQty(Map.of("other", Set.of(511L)), new HashMap<>()));
    }

    @Test
    void businessDirectFollowsSourceType() {
        // These rows need only srcbilltype; the helper writes businessdirect onto them in place.
        DynamicObject inbound = of("detail", "srcbilltype", "pur_instock");
        DynamicObject returned = of("detail", "srcbilltype", "pur_receipt_return");

        PurAvailableCheckBasicQtyHelper.assembleDetailBusinessDirect(List.of(inbound, returned));

        assertEquals("normal", inbound.get("businessdirect"));
        assertEquals("return", returned.get("businessdirect"));
    }

    /** Saves material id, base unit piece (id + 1) and box of 12 pieces (id + 2). */
    private static void saveUnits(long id) {
        // Both units have precision 0, the scale to which CommonUtil.getDesQtyConv rounds when
        // converting into them.
        save(of("bd_material", "id", id),
                of("bd_measureunits", "id", id + 1, "convertrate", BigDecimal.ONE, "precision", 0),
                of("bd_measureunits", "id", id + 2, "convertrate", new BigDecimal("12"), "precision", 0));
    }

    private static DynamicObject source(String entity, long entryId, String unverifyQty, String unverifyBaseQty) {
        return of(entity, "billentry.id", entryId, "billentry.unverifyqty", new BigDecimal(unverifyQty),
                "billentry.unverifybaseqty", new BigDecimal(unverifyBaseQty));
    }

    private static DynamicObject check(long entryId, long material, long unit, long basicUnit, String qty,
            String basicQty, long srcEntryId, String sumInvQty, String srcBillType) {
        // Unlike the example's builder, this one takes the base unit as a parameter, so a test can
        // choose units without convertrate.
        return of("pur_check", "materialentry.id", entryId, "materialentry.material", material,
                "materialentry.unit", unit, "materialentry.basicunit", basicUnit, "materialentry.qty",
                new BigDecimal(qty), "materialentry.basicqty", new BigDecimal(basicQty), "materialentry.srcentryid",
                srcEntryId, "materialentry.suminvqty", new BigDecimal(sumInvQty), "materialentry.srcbilltype",
                srcBillType);
    }

    private static DynamicObject of(String entity, Object... fieldValues) {
        DynamicObject object = new DynamicObject(entity);
        // Name, value pairs, as in the example: an odd count or a name that is not a String
        // throws.
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return object;
    }

    private static void save(DynamicObject... objects) {
        // Saves append and never replace, which is why each test needs ids that no other test
        // saves.
        SaveServiceHelper.save(objects);
    }
}
