package seltevo.billing.module.tariff;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.module.tariff.directory.DefaultDirectory;
import seltevo.billing.module.tariff.directory.Directory;
import seltevo.billing.module.tariff.directory.PaymentTypesDirectory;

/**
 * What a module instance's tariff tree shares with its nodes: the node types of its module document
 * ({@code <tariff root="class"><node type title class/><directory name class/></tariff>}) and the
 * directory manager, which loads each directory once.
 */
public class ModuleTariffConfig {
    private static final Map<String, String> KERNEL_DIRECTORIES = Map.of("payment_types", PaymentTypesDirectory.class.getName());
    private final int mid;
    private final Element tariff;
    private final Map<String, Directory> directories = new HashMap<>();

    public ModuleTariffConfig(String module, int mid) {
        this.mid = mid;
        tariff = XMLUtils.selectElement(ClientUtils.getModuleDoc(module), "/module/tariff");
    }

    /**
     * The module document's directory of that name, else the kernel's; loaded on first use.
     */
    public Directory getDirectory(String name) {
        return directories.computeIfAbsent(name, n -> {
            Element e = XMLUtils.selectElement(tariff, "directory[@name='" + n + "']");
            DefaultDirectory directory = (DefaultDirectory) ClientUtils.newInstance(e != null ? e.getAttribute("class") : KERNEL_DIRECTORIES.get(n));
            directory.init(mid);
            return directory;
        });
    }

    public List<Element> getNodeTypes() {
        return ClientUtils.elements(tariff, "node");
    }

    DefaultTariffTreeNode newRoot() {
        return (DefaultTariffTreeNode) ClientUtils.newInstance(tariff.getAttribute("root"));
    }

    DefaultTariffTreeNode newNode(String type) {
        return (DefaultTariffTreeNode) ClientUtils.newInstance(XMLUtils.selectElement(tariff, "node[@type='" + type + "']").getAttribute("class"));
    }
}
