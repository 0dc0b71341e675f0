/*
 * Fills the inherited items list from the reply to a contract/PaymentTypeList request, adding one
 * DirectoryItem per /data/payment_types/item element with the id parsed as the code and the title
 * copied. Editing is refused: addValue adds nothing and answers -1, and removeValue leaves the
 * list unchanged.
 */
package seltevo.billing.module.tariff.directory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import seltevo.billing.module.common.Request;

/**
 * The kernel's payment types (module contract, PaymentTypeList); they are not edited here.
 */
public class PaymentTypesDirectory extends DefaultDirectory {
    protected void loadDir(int mid) {
        Request request = new Request();
        request.setModule("contract");
        request.setAction("PaymentTypeList");
        Document doc = getDoc(request);
        for (Element e : ClientUtils.elements(doc, "/data/payment_types/item")) {
            DirectoryItem item = new DirectoryItem();
            // An id that is not an integer throws NumberFormatException here, so the rest of the
            // list is not loaded.
            item.setCode(Integer.parseInt(e.getAttribute("id")));
            item.setTitle(e.getAttribute("title"));
            items.add(item);
        }
    }

    public int addValue(String value) {
        // -1 tells the caller that no code was created.
        return -1;
    }

    public void removeValue(int code) {
    }
}
