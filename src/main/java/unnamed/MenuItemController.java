/*
 * Walks one register item through a fixed sequence of selection steps and then posts it to the
 * order. A single step counter, modifierStep, is shared by every item in the chain.
 * startWithProduct resets it to 0, and each step either shows a dialog or picker and waits, or
 * increments the counter and calls processStep again. The final step expands bundles and
 * assemblies and hands the result to addToOrder. Dialog callbacks and EventBus events resume the
 * chain, and a bundle's parent and its queue of pending constituents stay in fields until every
 * constituent has gone through its own steps.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.menu.BundleItem;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.menu.EditServiceTimeFragment;
import com.talnorio.androidclient.ui.menu.EditServiceUserFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

public class MenuItemController {

    /**
     * Set while a bundle's constituents are being processed. Each constituent that finishes step 5
     * is attached to it as a sub-item, and it is cleared once the queue is empty and the bundle
     * has been passed to addToOrder.
     */
    private OrderItem bundleParent;
    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Queue of bundle constituents still to run: OrderItem entries go through the steps
     * themselves, while Tag entries first open a product picker. Entries are taken from index 0,
     * so they run in the order of the bundle's constituent list.
     */
    private ArrayList<BaseModel> pendingSubItems;
    private final RegisterItem menuItem;
    /**
     * Index of the current step in processStep. It is shared by whichever item is in progress, so
     * every new item resets it to 0 before its first processStep call.
     */
    private int modifierStep = 0;

    public MenuItemController(Context context, FragmentManager fragmentManager, RegisterItem menuItem) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.menuItem = menuItem;
    }

    /**
     * Builds the dialog used by the variation, addon and tag steps. Done moves the same item on to
     * the next step, while picking a product starts a fresh item at step 0. In both cases the next
     * step is started first and this dialog is dismissed 200 ms later, so a dialog opened by that
     * step may already be on screen. Cancel only dismisses, which leaves the chain stopped at the
     * current step.
     */
    private ModifierDialogFragment createModifierDialog(OrderItem orderItem) {
        ModifierDialogFragment selectModifiersDialog = new ModifierDialogFragment ();
        selectModifiersDialog.setListener (new ModifierDialogFragment.ModifierDialogListener () {
            @Override
            public void onDone() {
                advanceAndProcess(orderItem);
                ThreadUtil.runDelayed(selectModifiersDialog::dismiss, 200, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onCancel() {
                selectModifiersDialog.dismiss();
            }

            @Override
            public void onProductSelected(Product product) {
                // The picked product becomes a new item whose name includes its selected modifier
                // options; the outer orderItem is not used in this branch.
                OrderItem orderItem = OrderItem.orderItemWithMenuItem(product);
                orderItem.setName(product.getNameWithModifierOptions());
                modifierStep = 0;
                processStep(orderItem);
                ThreadUtil.runDelayed(selectModifiersDialog::dismiss, 200, TimeUnit.MILLISECONDS);
            }
        });
        return selectModifiersDialog;
    }

    private void advanceAndProcess(OrderItem orderItem) {
        modifierStep ++;
        processStep(orderItem);
    }

    /**
     * Values above 5 match no step and do nothing. Step 5 never advances the counter itself, so
     * the chain for an item ends there.
     */
    private void processStep(OrderItem orderItem) {
        // steps run in order: variations, addons, (none), service provider, service time, bundle expansion
        switch (modifierStep) {
            case 0:
                startVariationStep(orderItem);
                break;
            case 1:
                startAddonStep(orderItem);
                break;
            case 2:
                // nothing to do so skip to the next step.
                skipToNextStep(orderItem);
                break;
            case 3:
                assignServiceProvider(orderItem);
                break;
            case 4:
                checkServiceTime(orderItem);
                break;
            case 5:
                expandBundleItems(orderItem);
                break;
            default:
                break;
        }
    }

    /**
     * Final step. A Bundle item becomes bundleParent and its constituents are queued. An Assembly
     * item gets its constituents as sub-items directly, without running them through the steps.
     * While a bundle is open, the current item is then attached to it (unless it is the parent
     * itself) and the next queued entry is started; once the queue is empty the whole bundle is
     * added to the order. Items outside a bundle go straight to addToOrder. A constituent that
     * cannot be resolved posts an error dialog and stops the chain.
     */
    private void expandBundleItems(OrderItem orderItem) {
        Product product = orderItem.getProduct();
        if (orderItem.getProductType() == RegisterItem.Type.Bundle) {
            // starting bundle parent
            bundleParent = orderItem;
            orderItem.setSubItems(new ArrayList<>());
            pendingSubItems = new ArrayList<>();
            for(BundleItem bundleItem : product.getBundleConstituents()) {
                if (bundleItem.isProduct()) {
                    // A product constituent is queued only if the menu registry finds its product
                    // id; otherwise the bundle is rejected with an error dialog.
                    if (talnorio.getInstance().getMenuRegistry().findProductById(bundleItem.getProductId()) != null) {
                        OrderItem item = OrderItem.orderSubItemWithBundleConstituent(bundleItem);
                        item.setParentOrderItem(orderItem);
                        pendingSubItems.add(item);
                    } else {
                        EventBus.getDefault ().post (
                                new DialogParams (context.getString (R.string.Error),
                                        context.getString (R.string.ErrorBadBundleMessage)));
                        return;
                    }

                } else {
                    Tag parentTag = null;
                    Long tagId = bundleItem.getTagId();
                    if (tagId != null) {
                        parentTag = talnorio.getInstance().getMenuRegistry().findTagById (tagId);
                    }
                    if (parentTag != null) {
                        // A tag constituent is queued once per unit of its quantity, each as its
                        // own clone with a sequence suffix. A tag named Sides with quantity 3
                        // yields Sides (1 of 3), Sides (2 of 3) and Sides (3 of 3); intValue drops
                        // any fraction, so 2.5 gives two copies.
                        for (int i = 0; i < bundleItem.getQuantity().intValue(); i++) {
                            Tag newTag = parentTag.clone();
                            String tagName = parentTag.getName();
                            newTag.setNameWithOrderSequence(tagName + " (" + (i + 1) + " of " + bundleItem.getQuantity().intValue() + ")");
                            pendingSubItems.add(newTag);
                        }
                    } else {
                        EventBus.getDefault ()
                                .post (new DialogParams (context.getString (R.string.Error),
                                        context.getString (R.string.ErrorBadBundleMessage)));
                        return;
                    }
                }
            }

        } else if (orderItem.getProductType() == RegisterItem.Type.Assembly) {
            orderItem.setSubItems(new ArrayList<>());
            for (BundleItem bundleItem : product.getBundleConstituents()) {
                OrderItem item = OrderItem.orderSubItemWithBundleConstituent(bundleItem);
                if (item != null) {
                    orderItem.getSubItems().add(item);
                } else {
                    EventBus.getDefault ()
                            .post (new DialogParams (context.getString (R.string.Error), context.getString (R.string.ErrorBadBundleMessage)));
                    return;
                }
            }
        }
        if (bundleParent != null) {
            if (orderItem != bundleParent) {
                // Constituents are marked as sub-items and appended in the order they finish,
                // which is the queue order.
                orderItem.setOrderItemType("SUB_ITEM");
                bundleParent.getSubItems().add(orderItem);
            }
            // Each queued entry is removed before it is started, so when the chain comes back into
            // this method the head of the queue is the next entry.
            if (pendingSubItems.size() > 0) {
                BaseModel next = pendingSubItems.get(0);
                if (next instanceof OrderItem) {
                    OrderItem item = (OrderItem) next;
                    pendingSubItems.remove(0);
                    // Each queued product restarts at step 0, so it gets its own variation, addon,
                    // provider and time steps before coming back here.
                    modifierStep = 0;
                    processStep(item);
                } else {
                    // A tag opens a product picker. The picked product comes back through
                    // onProductSelected as a new item at step 0 and joins the bundle when it
                    // reaches this step.
                    Tag tag = (Tag) next;
                    pendingSubItems.remove(0);
                    showTagModifier(tag);
                }
            } else {
                // Queue exhausted: the parent, now holding all its sub-items, is added as one
                // item, and the bundle state is cleared for the next chain.
                addToOrder(bundleParent);
                bundleParent = null;
                pendingSubItems = null;
            }
        } else {
            addToOrder(orderItem);
        }
    }

    /**
     * Skips the variation dialog when the product has no variants or no variant modifiers; either
     * list being empty is enough. Otherwise the chain waits for the dialog's Done or a product
     * selection.
     */
    private void startVariationStep(OrderItem orderItem) {
        Product product = orderItem.getProduct();
        if (product != null && (product.getProductVariants().size() == 0 ||
                product.getAssociatedModifiersVariant().size() == 0)) {
            // skip this step.
            advanceAndProcess(orderItem);
        } else {
            Logger.debug("show select modifier for variations");
            ModifierDialogFragment selectModifiersDialog = createModifierDialog(orderItem);
            selectModifiersDialog.setupVariation(orderItem);
            selectModifiersDialog.show (fragmentManager, ModifierDialogFragment.class.getSimpleName ());
        }
    }

    /**
     * Skips the addon dialog when the product has no addon or exclusion modifiers.
     */
    private void startAddonStep(OrderItem orderItem) {
        Product product = orderItem.getProduct();
        if (product != null && product.getAssociatedModifiersAddonsAndExclusions().size() == 0) {
            // skip this step.
            advanceAndProcess(orderItem);
        } else {
            Logger.debug("show select modifier for addons");
            ModifierDialogFragment selectModifiersDialog = createModifierDialog(orderItem);
            selectModifiersDialog.setupAddons (orderItem, true);
            selectModifiersDialog.show (fragmentManager, ModifierDialogFragment.class.getSimpleName ());
        }
    }

    /**
     * Opened with no order item because the tag's result is a newly picked product, which
     * onProductSelected handles.
     */
    private void showTagModifier(Tag tag) {
        Logger.debug("show select modifier for tag");
        ModifierDialogFragment selectModifiersDialog = createModifierDialog(null);
        selectModifiersDialog.setupTag(tag);
        selectModifiersDialog.show (fragmentManager, ModifierDialogFragment.class.getSimpleName ());
    }

    private void skipToNextStep(OrderItem orderItem) {
        advanceAndProcess(orderItem);
    }

    /**
     * For a service, the base product decides who can provide it; that is the item's own product
     * when it is a base product, else its base product. Several providers open a picker and pause
     * the chain, exactly one is assigned without asking, and none leaves the provider unset. Every
     * case except the picker continues at once to step 4.
     */
    private void assignServiceProvider(OrderItem orderItem) {
        // if the item is a service, check how many employees offer it.
        Product baseProduct;
        if (orderItem.getProduct().isBaseProduct()) {
            baseProduct = orderItem.getProduct();
        } else {
            baseProduct = orderItem.getProduct().getBaseProduct();
        }
        if (baseProduct.isService()) {
            // collect the employees offering this service
            ArrayList<Employee> serviceProducers = new ArrayList<>();
            for (Employee employee : talnorio.getInstance().getAppComponent().getEmployees()) {
                if (employee.offersService(baseProduct.getId())) {
                    serviceProducers.add(employee);
                }
            }
            if (serviceProducers.size() > 1) {
                // show service user picker.
                showServiceEmployeePicker(orderItem);
                return;
            } else if (serviceProducers.size() == 1) {
                orderItem.setServiceProviderId(serviceProducers.get(0).getId());
            }
        }
        advanceAndProcess(orderItem);
    }

    private void checkServiceTime(OrderItem orderItem) {
        if (orderItem.getProduct() != null && orderItem.getProduct().isTimeBased()) {
            showServiceTimePicker(orderItem);
        } else {
            // proceed to the next step.
            advanceAndProcess(orderItem);
        }
    }

    /**
     * Shows fragment that allows user to select which employee will be providing this service.
     */
    private void showServiceEmployeePicker(OrderItem orderItem) {
        Logger.debug("show select employee for service");
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItem", orderItem);
        NavDialogFragment dialog = NavDialogFragment.create (UiEnums.ThemeMode.Dark, EditServiceUserFragment.class, bundle);
        dialog.show (fragmentManager, NavDialogFragment.class.getSimpleName ());
        // Subscribes only while the picker is open; the chain resumes in onMessageEvent.
        EventBus.getDefault ().register(this);
    }

    /**
     * Shows fragment that allows user to specify how long this service will take.
     */
    private void showServiceTimePicker(OrderItem orderItem) {
        Logger.debug("show select time for service");
        // Time-based items reach the time picker with a zero quantity, whatever quantity
        // orderItemWithMenuItem gave them.
        orderItem.setQuantity(BigDecimal.ZERO);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItem", orderItem);
        NavDialogFragment dialog = NavDialogFragment.create (UiEnums.ThemeMode.Dark, EditServiceTimeFragment.class, bundle);
        dialog.show (fragmentManager, NavDialogFragment.class.getSimpleName ());
        // Same subscription pattern as the provider picker; onMessageEvent resumes at step 5.
        EventBus.getDefault ().register(this);
    }

    /**
     * Handles the result of either service picker. It unregisters first, so only one selection is
     * taken per opened picker. It then continues from the next step with the item carried in the
     * event rather than the one passed to the picker. It runs on the main thread because the next
     * step may show a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OrderItemSelection orderItemSelection) {
        EventBus.getDefault().unregister(this);
        advanceAndProcess(orderItemSelection.getItem());
    }

    /**
     * Add the order item to the order. Discounts that require approval prompt for an admin
     * when the employee lacks admin access.
     */
    public void addToOrder(OrderItem orderItem) {
        Employee employee = talnorio.getInstance ().getAppComponent ().getCurrentEmployee ();
        // A null or guest employee adds nothing; the attempt is only logged.
        if (employee != null && !employee.isGuest()) {
            if (!employee.getPermission(EmployeePermissions.Permission.StoreAdminAccess) && orderItem.getProductType() == RegisterItem.Type.Discount) {
                // The cast relies on the Discount type check above: discount items carry their
                // Discount as the parent menu item. Any approval value above zero triggers the
                // admin PIN prompt.
                Discount discount = (Discount)orderItem.getParentMenuItem();
                if (discount.getRequireAdminApproval ().intValue () > 0) {
                    // An admin needs to approve this item.
                    AdminPinVoidDialog dialogFragment = new AdminPinVoidDialog();
                    dialogFragment.showAdminPinPrompt (view -> onApprovalConfirmed (orderItem, view));
                    dialogFragment.show(fragmentManager, AdminPinVoidDialog.class.getSimpleName());
                    return;
                }
            }
            postOrderItem(orderItem);
        } else {
            Logger.debug("addOrderItemToOrder: user is guest " + (employee != null));
        }
    }

    private void onApprovalConfirmed(OrderItem orderItem, View v) {
        postOrderItem (orderItem);
    }

    /**
     * The item reaches the order only through this OrderItemRef event on the default bus.
     */
    private void postOrderItem(OrderItem orderItem) {
        EventBus.getDefault ().post (new OrderItemRef(orderItem));
    }

    /**
     * Entry point: resets the shared step counter and starts a fresh item for the product at the
     * variation step.
     */
    public void startWithProduct(Product product) {
        modifierStep = 0;
        OrderItem orderItem = OrderItem.orderItemWithMenuItem(product);
        processStep(orderItem);
    }

    /**
     * Shows the details of the menuItem given to the constructor; a guest employee gets only a log
     * line.
     */
    public void showMenuItemInfo() {
        Logger.debug("show menu item info of " + menuItem);
        Employee employee = talnorio.getInstance ().getAppComponent ().getCurrentEmployee ();
        if(employee != null && employee.isGuest()) {
            Logger.debug("Is Guest. todo");
        } else {
            MenuItemInfoDialogFragment dialogFragment = new MenuItemInfoDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("menuItem", menuItem);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(fragmentManager, MenuItemInfoDialogFragment.class.getSimpleName());
        }
    }
}
