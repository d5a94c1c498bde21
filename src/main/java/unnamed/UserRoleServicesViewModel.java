/*
 * Edits which service products a role offers, optionally at one store access. loadRoleState splits
 * the menu registry's service products into offered and available lists, and it keeps store-level
 * services marked deleted aside in removedServices. toggleService moves one product between the
 * two lists and adds or removes its entry in the store access's offered services. When an entry in
 * removedServices matches, toggleService restores that entry instead of creating a new one.
 * Without a bundle, every list stays null.
 */
package unnamed;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.model.employee.UserRole;
import com.talnorio.androidclient.model.employee.UserRoleService;
import com.talnorio.androidclient.model.employee.UserStoreAccess;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;

public class UserRoleServicesViewModel extends AndroidViewModel {
    private UserRole role;
    private UserRole workingRole;
    /**
     * Null when the role is edited without a store access; toggleService needs it set.
     */
    private UserStoreAccess storeAccess;
    private boolean hasStoreAccess;
    private ArrayList<Product> addedProducts;
    private ArrayList<Product> availableProducts;
    private ArrayList<Product> offeredProducts;
    private ArrayList<UserRoleService> removedServices;
    private boolean dirty;

    public UserStoreAccess getStoreAccess() {
        return this.storeAccess;
    }

    private void setHasStoreAccess(boolean hasAccess) {
        this.hasStoreAccess = hasAccess;
    }

    private void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public ArrayList<Product> getOfferedProducts() {
        return this.offeredProducts;
    }

    public ArrayList<Product> getAvailableProducts() {
        return this.availableProducts;
    }

    public ArrayList<Product> getAddedProducts() {
        return this.addedProducts;
    }

    public ArrayList<UserRoleService> getRemovedServices() {
        return this.removedServices;
    }

    public UserRoleServicesViewModel(Application application, Bundle bundle) {
        super(application);
        if (bundle != null) {
            UserRole role = (UserRole) bundle.getSerializable("user_role");
            UserStoreAccess storeAccess = (UserStoreAccess) bundle.getSerializable("store_access");
            loadRoleState(role, storeAccess);
        }
    }

    /**
     * role must be non-null, since it is cloned into workingRole.
     */
    private void loadRoleState(UserRole role, UserStoreAccess storeAccess) {
        this.role = role;
        this.workingRole = role.clone();
        this.storeAccess = storeAccess;
        setHasStoreAccess(storeAccess != null);
        this.offeredProducts = new ArrayList();
        this.availableProducts = new ArrayList();
        this.addedProducts = new ArrayList();
        this.removedServices = new ArrayList();
        for (int i = 0; i < talnorio.getInstance().getMenuRegistry().getServiceProductsById().size(); i++) {
            this.availableProducts.add(talnorio.getInstance().getMenuRegistry().getServiceProductsById().valueAt(i));
        }
        // Role-level services whose product is missing from the registry or deleted are skipped;
        // with a store access they are also listed in addedProducts.
        for (UserRoleService roleService : role.getOfferedServices()) {
            Product product = talnorio.getInstance().getMenuRegistry().getServiceProductsById().get(roleService.getServiceId().longValue());
            if (!(product == null || product.isDeleted())) {
                if (storeAccess != null) {
                    this.addedProducts.add(product);
                }
                this.offeredProducts.add(product);
            }
        }
        if (storeAccess != null) {
            // Store-level entries for products the role already offers are ignored. Others go to
            // removedServices if marked deleted, or to offeredProducts if not; the product's own
            // deleted flag is not checked here.
            for (UserRoleService roleService : storeAccess.getOfferedServices()) {
                Product product = talnorio.getInstance().getMenuRegistry().getServiceProductsById().get(roleService.getServiceId().longValue());
                if (product != null && !this.offeredProducts.contains(product)) {
                    if (roleService.isDeleted()) {
                        this.removedServices.add(roleService);
                    } else {
                        this.offeredProducts.add(product);
                    }
                }
            }
            // Deleted entries leave the store access's list but stay in removedServices, from
            // which toggleService can restore them.
            storeAccess.getOfferedServices().removeAll(this.removedServices);
        }
        // Example: with registry products A, B and C, where the role offers A and the store adds
        // B, only C remains available.
        this.availableProducts.removeAll(this.offeredProducts);
        this.dirty = false;
    }

    /**
     * wasOffered picks the direction for the product lists, while the store access list is toggled
     * by whether it already holds a matching entry. Example: an offered entry with identifier 42
     * is removed and kept in removedServices, and toggling again restores that same object with
     * its deleted flag cleared. An entry with identifier 0 or less is just dropped.
     */
    public void toggleService(Product product, boolean wasOffered) {
        UserRoleService roleService = new UserRoleService();
        roleService.setServiceId(product.getId());
        ArrayList<UserRoleService> offeredServices = getStoreAccess().getOfferedServices();
        if (offeredServices.contains(roleService)) {
            roleService = offeredServices.get(offeredServices.indexOf(roleService));
            offeredServices.remove(roleService);
            if (roleService.getIdentifier() > 0) {
                getRemovedServices().add(roleService);
            }
        } else {
            if (getRemovedServices().contains(roleService)) {
                roleService = getRemovedServices().get(getRemovedServices().indexOf(roleService));
                getRemovedServices().remove(roleService);
                roleService.setIsDeleted(false);
            }
            offeredServices.add(roleService);
        }
        if (wasOffered) {
            getOfferedProducts().remove(product);
            getAvailableProducts().add(product);
        } else {
            getOfferedProducts().add(product);
            getAvailableProducts().remove(product);
        }
        setDirty(true);
    }
}
