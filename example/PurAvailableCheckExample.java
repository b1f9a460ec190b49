/*
 * Runs PurAvailableCheckBasicQtyHelper once, end to end, outside the host and prints each result.
 * main first fills SaveServiceHelper's in-memory store with materials, measure units, inbound and
 * receiving source entries and pur_check entries. The stubbed query and load services read only
 * what is stored when they are called, so every helper call must come after the saves. The source,
 * check and of builders turn name/value pairs into DynamicObject rows whose field names are the
 * dotted paths the queries select. The detail rows are filled in place by three calls in turn and
 * then printed.
 */
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.business.PurAvailableCheckBasicQtyHelper;

/**
 * Example: plays the host's part (saves the data into the stand-in store) and the calling plug-in's part
 * (calls each public method of PurAvailableCheckBasicQtyHelper and prints what comes back).
 */
public final class PurAvailableCheckExample {

    public static void main(String[] args) {
        save(of("bd_material", "id", 1001L), of("bd_material", "id", 1002L));
        // piece is the base unit; a box makes 12 pieces
        save(of("bd_measureunits", "id", 2001L, "convertrate", new BigDecimal("1"), "precision", 0),
                of("bd_measureunits", "id", 2002L, "convertrate", new BigDecimal("12"), "precision", 0));
        // Each source entry holds its unverified quantity and then its unverified base quantity;
        // 5002 holds 5 boxes, which are 60 pieces.
        save(source("im_purinbill", 5001L, "10", "10"), source("im_purinbill", 5002L, "5", "60"));
        save(source("im_purreceivebill", 6001L, "8", "8"));
        // Entries 1 and 3 point at source rows of their own type, and entry 2 is in boxes with a
        // base of pieces. Entry 4 names source entry 7001, which is never saved, so it has no
        // source row. The test class asserts the same shapes: there, entry 2's kind gives qty 5 −
        // 2 = 3 and basicqty 60 − 2 × 12 = 36, and entry 4's kind falls back to its own 9 − 1 = 8.
        save(check(1L, 1001L, 2001L, "10", "10", 5001L, "4", "pur_instock"),
                check(2L, 1002L, 2002L, "5", "60", 5002L, "2", "pur_instock"),
                check(3L, 1001L, 2001L, "8", "8", 6001L, "3", "pur_receipt"),
                check(4L, 1001L, 2001L, "9", "9", 7001L, "1", "pur_instock"));

        System.out.println("assembleMatchAvailableBasicQty: " + PurAvailableCheckBasicQtyHelper
                .assembleMatchAvailableBasicQty(List.of(1L, 2L, 3L, 4L), new HashMap<>()));

        // Each detail row carries a main source (srcbilltype, entryid) and a third source
        // (srcbilltype3, entryid3); the entry ids here are strings, and entryid3 7001 of row 2 is
        // never saved.
        List<DynamicObject> rows = List.of(
                of("detail", "srcbilltype", "pur_instock", "entryid", "5001", "srcbilltype3", "pur_receipt",
                        "entryid3", "6001"),
                of("detail", "srcbilltype", "pur_return", "entryid", "5002", "srcbilltype3", "pur_receipt",
                        "entryid3", "7001"));
        // Each call writes its own field on the rows in place (unmatchqty, then unmatchqty3, then
        // businessdirect) and returns nothing, so the loop below reads the results back from the
        // rows.
        PurAvailableCheckBasicQtyHelper.assembleDetailmatchQty(rows);
        PurAvailableCheckBasicQtyHelper.modifyDetailmatchQty(rows);
        PurAvailableCheckBasicQtyHelper.assembleDetailBusinessDirect(rows);
        for (DynamicObject row : rows) {
            System.out.println("detail row " + row.getString("entryid") + ": unmatchqty=" + row.get("unmatchqty")
                    + ", unmatchqty3=" + row.get("unmatchqty3") + ", businessdirect=" + row.get("businessdirect"));
        }

        // Source entry ids grouped by source type, the input shape assembleAvailableMatchQty
        // takes; Map.of and Set.of give immutable collections, so any attempt to add to them
        // throws UnsupportedOperationException.
        Map<String, Collection<Long>> checkData = Map.of("pur_instock", Set.of(5001L, 5002L),
                "pur_receipt", Set.of(6001L));
        System.out.println("assembleAvailableMatchQty: "
                + PurAvailableCheckBasicQtyHelper.assembleAvailableMatchQty(checkData, new HashMap<>()));
    }

    private static DynamicObject source(String entity, long entryId, String unverifyQty, String unverifyBaseQty) {
        return of(entity, "billentry.id", entryId, "billentry.unverifyqty", new BigDecimal(unverifyQty),
                "billentry.unverifybaseqty", new BigDecimal(unverifyBaseQty));
    }

    private static DynamicObject check(long entryId, long material, long unit, String qty, String basicQty,
            long srcEntryId, String sumInvQty, String srcBillType) {
        // Every check entry takes 2001, the piece unit with convertrate 1, as its base unit, so
        // only entry 2, which is in boxes, needs a conversion.
        return of("pur_check", "materialentry.id", entryId, "materialentry.material", material,
                "materialentry.unit", unit, "materialentry.basicunit", 2001L, "materialentry.qty",
                new BigDecimal(qty), "materialentry.basicqty", new BigDecimal(basicQty), "materialentry.srcentryid",
                srcEntryId, "materialentry.suminvqty", new BigDecimal(sumInvQty), "materialentry.srcbilltype",
                srcBillType);
    }

    private static DynamicObject of(String entity, Object... fieldValues) {
        DynamicObject object = new DynamicObject(entity);
        // Reads fieldValues as name, value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return object;
    }

    private static void save(DynamicObject... objects) {
        // Saving appends and never replaces, so saving the same id twice leaves two rows that a
        // query would both return.
        SaveServiceHelper.save(objects);
    }
}
