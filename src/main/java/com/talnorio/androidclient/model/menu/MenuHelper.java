/*
 * Collects the options of every modifier in the menu held by the app's menu registry into one new
 * flat list, keeping modifier order.
 */
package com.talnorio.androidclient.model.menu;

import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;

class MenuHelper {


    static ArrayList<ModifierOption> getAllModifiersOptions() {

        ArrayList<ModifierOption> result = new ArrayList<>();
        for (Modifier modifier : talnorio.getInstance().getMenuRegistry().getMenu().getModifiers()) {
            result.addAll(modifier.getModifierOptions());
        }
        return result;
    }
}
