/*
 * Answers printer questions for the terminal from the printer list on the menu registry's current
 * menu: which printer takes receipts, which print when items are added, which serve a category or
 * tag, and where a TM-L90 is. addPrinters, replacePrinter, insertPrinterFirst and setPrinters
 * change the list that getAllPrinters returns. The filtered list and the TM-L90 lookup are cached
 * in fields that refresh clears. When the terminal requires the Printer feature, a virtual receipt
 * printer is created on demand and used if no real printer is the default. Print and cash-drawer
 * requests become PrintJob entries queued on PrintManager.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

public class PrinterManager {
    private ArrayList<PrinterInfo> printerCache;
    private PrinterInfo tmL90Printer;
    private PrinterInfo defaultPrinter;

    public ArrayList<PrinterInfo> getAllPrinters() {
        return talnorio.getInstance().getMenuRegistry().getMenu().getPrinters();
    }

    public ArrayList<PrinterInfo> getPrintersWithDisplay() {
        // Works on a copy, so prepending the virtual printer leaves the menu's list unchanged.
        ArrayList<PrinterInfo> allPrinters = new ArrayList(this.getAllPrinters());
        if (this.isVirtualPrinterEnabled()) {
            PrinterInfo virtualReceiptPrinter = PrinterInfo.create(PrintConstants.INSTANCE.getWidth());
            // The virtual entry is flagged default exactly when the printer getReceiptPrinter
            // returns is not.
            virtualReceiptPrinter.setDefaultReceiptPrinter(!this.getReceiptPrinter().isDefaultReceiptPrinter());
            allPrinters.add(0, virtualReceiptPrinter);
        }

        return allPrinters;
    }

    public void refresh() {
        // With these cleared, the next getFilteredPrinters and getTmL90Printer calls search the
        // current printer list again.
        this.printerCache = null;
        this.tmL90Printer = null;
        this.defaultPrinter = null;
    }

    private boolean isVirtualPrinterEnabled() {
        return talnorio.getInstance().getTerminalFeature().requiresFeature(TerminalFeature.FeatureType.Printer);
    }

    /**
     * The result is cached until refresh. Later printer changes are not seen before then.
     */
    public ArrayList<PrinterInfo> getFilteredPrinters() {

        // The check and the build run under this object's lock, so concurrent first calls build
        // the list once, and later calls return that same list object.
        synchronized(this) {
            if (this.printerCache == null) {
                synchronized(this) {
                    if (this.printerCache == null) {
                        Collection<PrinterInfo> printerSelection = CollectionUtils.select(this.getAllPrinters(), (x) -> {
                            return hasActiveCategories(x);
                        });
                        this.printerCache = new ArrayList(printerSelection);
                    }
                }
            }
            return this.printerCache;
        }
    }

    /**
     * A printer without metadata is left out.
     */
    private static boolean hasActiveCategories(PrinterInfo x) {
        PrinterMeta printerMeta = x.getMetaData();
        return printerMeta != null && printerMeta.getPrintOnAddItem();
    }

    public PrinterInfo getTmL90Printer() {
        Iterator printerIterator;
        PrinterInfo p;
        // The first Epson whose model name is TM-L90 wins. Only a found printer is cached; when
        // none matches, each call scans the list again.
        if (this.tmL90Printer == null) {
            printerIterator = this.getAllPrinters().iterator();

            while(printerIterator.hasNext()) {
                p = (PrinterInfo)printerIterator.next();
                if (PrinterInfoUtils.isEpson(p) && p.getModelName().equals("TM-L90")) {
                    this.tmL90Printer = p;
                    break;
                }
            }
        }

        return this.tmL90Printer;
    }

    /**
     * Returns the first printer flagged as default receipt printer. With none, it returns a
     * virtual printer when the Printer feature is required, or null otherwise; the virtual printer
     * is a new object on each call.
     */
    public PrinterInfo getReceiptPrinter() {
        Iterator printerIterator = this.getAllPrinters().iterator();

        PrinterInfo p;
        do {
            if (!printerIterator.hasNext()) {
                if (this.isVirtualPrinterEnabled()) {
                    return PrinterInfo.create(PrintConstants.INSTANCE.getWidth());
                }

                return null;
            }

            p = (PrinterInfo)printerIterator.next();
        } while(!p.isDefaultReceiptPrinter());

        return p;
    }

    public void addPrinters(ArrayList<PrinterInfo> printerInfoArrayList) {
        Iterator printerIterator = printerInfoArrayList.iterator();

        while(printerIterator.hasNext()) {
            PrinterInfo info = (PrinterInfo)printerIterator.next();
            this.addPrinter(info);
        }

    }

    private void addPrinter(PrinterInfo printerInfo) {
        // Skips a printer already present by equals, so adding the same list twice leaves one copy
        // of each.
        if (!this.getAllPrinters().contains(printerInfo)) {
            this.getAllPrinters().add(printerInfo);
        }

    }

    public void replacePrinter(PrinterInfo printerInfo) {
        // Replaces the first entry equal to the given printer in place, keeping its position; a
        // printer not in the list is ignored.
        int index = this.getAllPrinters().indexOf(printerInfo);
        if (index != -1) {
            this.getAllPrinters().set(index, printerInfo);
        }

    }

    public boolean hasReceiptPrinter() {
        // True whenever getReceiptPrinter yields a printer, which includes the virtual fallback.
        return this.getReceiptPrinter() != null;
    }

    /** True when there is a receipt printer to print on. */
    public boolean isPrintingEnabled() {
        return getReceiptPrinter() != null;
    }

    public boolean checkReceiptPrinter() {
        if (this.getReceiptPrinter() != null) {
            return true;
        } else {
            // Posts a dialog event with a printing-error title and message instead of showing
            // anything itself.
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.PrintingError), talnorio.getInstance().getString(R.string.NoReceiptPrinterSelected)));
            return false;
        }
    }

    public ArrayList<PrinterInfo> getPrintersForCategory(Long categoryId) {
        ArrayList<PrinterInfo> printerInfoArrayList = new ArrayList();
        Iterator printerIterator = this.getAllPrinters().iterator();

        while(printerIterator.hasNext()) {
            PrinterInfo info = (PrinterInfo)printerIterator.next();
            // PrinterInfo decides visibility; at diagnose debug level the log shows the excluded
            // and all-categories flags behind each decision.
            if (info.isCategoryVisible(categoryId)) {
                printerInfoArrayList.add(info);
                if (talnorio.getInstance().getAppComponent().getMerchantData().isDebugLevelDiagnose()) {
                    Logger.debug("printerInfo added categoryId = " + categoryId + ", printerInfo = " + info.getPrinterName() + ", excluded = " + info.getExcluded() + ", all categories on = " + info.isAllCategory());
                }
            } else if (talnorio.getInstance().getAppComponent().getMerchantData().isDebugLevelDiagnose()) {
                Logger.debug("printerInfo not added categoryId = " + categoryId + ", printerInfo = " + info.getPrinterName() + ", excluded = " + info.getExcluded() + ", all categories on = " + info.isAllCategory());
            }
        }

        return printerInfoArrayList;
    }

    public ArrayList<PrinterInfo> getPrintersForTags(ArrayList<Tag> tagList) {
        ArrayList<PrinterInfo> result = new ArrayList();
        Iterator printerIterator = this.getAllPrinters().iterator();

        while(printerIterator.hasNext()) {
            PrinterInfo printerInfo = (PrinterInfo)printerIterator.next();
            // Excluded printers are skipped. A printer is added once per matching tag, so a
            // printer matching two tags appears twice in the result.
            if (!printerInfo.getExcluded()) {
                Iterator tagIterator = tagList.iterator();

                while(tagIterator.hasNext()) {
                    Tag tag = (Tag)tagIterator.next();
                    if (this.hasTag(printerInfo.getTags(), tag)) {
                        result.add(printerInfo);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Tags match by tag id through Objects.equals, so two tags with null ids match each other.
     */
    private boolean hasTag(ArrayList<Tag> tags, Tag tag) {
        Iterator tagIterator = tags.iterator();

        Tag isoTag;
        do {
            if (!tagIterator.hasNext()) {
                return false;
            }

            isoTag = (Tag)tagIterator.next();
        } while(!Objects.equals(isoTag.getTagId(), tag.getTagId()));

        return true;
    }

    public void insertPrinterFirst(PrinterInfo printerInfo) {
        // Uses equals to skip duplicates; the printer goes to index 0 only when absent.
        if (!this.getAllPrinters().contains(printerInfo)) {
            this.getAllPrinters().add(0, printerInfo);
        }

    }

    public void setPrinters(ArrayList<PrinterInfo> printerInfoList) {
        // Keeps the station printer that was first in the old list. Once the new list is
        // installed, the station becomes default receipt printer if the new list has none, and it
        // is inserted at the front unless an equal printer is already there.
        MenuUpdatesResponse menuUpdatesResponse = talnorio.getInstance().getMenuRegistry().getMenu();
        PrinterInfo talnorioStation = null;
        // Only index 0 of the old list is checked for a station printer.
        if (menuUpdatesResponse.getPrinters().size() > 0) {
            PrinterInfo p = menuUpdatesResponse.getPrinters().get(0);
            if (p.isStationPrinter()) {
                talnorioStation = p;
            }
        }

        menuUpdatesResponse.setPrinters(printerInfoList);
        if (talnorioStation != null) {
            boolean hasReceiptPrinter = false;
            Iterator printerIterator = this.getAllPrinters().iterator();

            while(printerIterator.hasNext()) {
                PrinterInfo p = (PrinterInfo)printerIterator.next();
                if (p.isDefaultReceiptPrinter()) {
                    hasReceiptPrinter = true;
                    break;
                }
            }

            if (!hasReceiptPrinter) {
                talnorioStation.setDefaultReceiptPrinter(true);
            }

            this.insertPrinterFirst(talnorioStation);
        }

    }

    public void printData(PrinterInfo printerInfo, Object data) {
        // Both a printer and data are required; otherwise nothing is queued and the call is only
        // logged.
        if (printerInfo != null && data != null) {
            PrintJob printJob = new PrintJob(printerInfo, data, PrintJob.JobType.Print);
            PrintManager.INSTANCE.enqueue(printJob);
        } else {
            Logger.debug("Null return: printerInfo:" + printerInfo + ", data:" + data);
        }

    }

    /** The print jobs sent to the printers and not finished yet. */
    public List<PrintJob> getPrintQueue() {
        return PrintManager.INSTANCE.getQueue();
    }

    public void openCashDrawer() {
        // Sends a job with no data through the receipt printer, which may be the virtual one when
        // no real default exists.
        PrinterInfo printerInfo = this.getReceiptPrinter();
        if (printerInfo == null) {
            Logger.debug("No receiptPrinter");
        } else {
            Logger.debug("Send Open Cash Drawer commmand");
            PrintJob printJob = new PrintJob(printerInfo, null, PrintJob.JobType.OpenCashDrawer);
            PrintManager.INSTANCE.enqueue(printJob);
        }
    }
}
