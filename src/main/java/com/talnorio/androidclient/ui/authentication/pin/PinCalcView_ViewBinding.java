/*
 * Connects PinCalcView's output text and clock buttons to its fields and routes clicks from the
 * fifteen buttons (ten digits, clear, delete, sign-in, clock-in and clock-out) to its handler
 * methods. Each clicked view is kept in its own field so unbind can detach its listener later. The
 * constructor runs once per view instance, when PinCalcView binds itself after inflation. unbind
 * clears the target's fields and every listener, and it may be called only once.
 */
package com.talnorio.androidclient.ui.authentication.pin;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PinCalcView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private PinCalcView target;

  /**
   * These fields keep the views that carry click listeners, so unbind can remove each listener
   * without looking the view up again.
   */
  private View viewNumberZero;

  private View viewClockIn;

  private View viewClockOut;

  private View viewNumberOne;

  private View viewClear;

  private View viewSignIn;

  private View viewNumberSix;

  private View viewNumberEight;

  private View viewNumberFour;

  private View viewDelete;

  private View viewNumberThree;

  private View viewNumberSeven;

  private View viewNumberFive;

  private View viewNumberNine;

  private View viewNumberTwo;

  /**
   * Each required lookup throws at bind time if the id is missing from the layout, and each
   * castView throws if the view is not of the declared type. The view is therefore never null in
   * the listener code below.
   */
  public PinCalcView_ViewBinding(PinCalcView target, View source) {
    this.target = target;

    View view;
    target.textViewResult = Utils.findRequiredViewAsType(source, R.id.calc_output, "field 'textViewResult'", TextView.class);
    // The clock-in button is both a field and a click source, so it is found once, cast for the
    // field, and then given a listener.
    view = Utils.findRequiredView(source, R.id.calc_clock_in, "field 'buttonClockIn' and method 'onClickClockIn'");
    target.buttonClockIn = Utils.castView(view, R.id.calc_clock_in, "field 'buttonClockIn'", Button.class);
    viewClockIn = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the main thread
    // has run the reset it posted after the previous click, so rapid double taps reach the target
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickClockIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_clock_out, "field 'buttonClockOut' and method 'onClickClockOut'");
    target.buttonClockOut = Utils.castView(view, R.id.calc_clock_out, "field 'buttonClockOut'", Button.class);
    viewClockOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickClockOut();
      }
    });
    // All ten digit buttons go to the same onClickNumber, which receives the clicked view and
    // reads the digit from its label.
    view = Utils.findRequiredView(source, R.id.calc_number_zero, "method 'onClickNumber'");
    viewNumberZero = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNumber(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_number_one, "method 'onClickNumber'");
    viewNumberOne = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNumber(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_number_two, "method 'onClickNumber'");
    viewNumberTwo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNumber(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_number_three, "method 'onClickNumber'");
    viewNumberThree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNumber(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_number_four, "method 'onClickNumber'");
    viewNumberFour = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNumber(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_number_five, "method 'onClickNumber'");
    viewNumberFive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNumber(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_number_six, "method 'onClickNumber'");
    viewNumberSix = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNumber(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_number_seven, "method 'onClickNumber'");
    viewNumberSeven = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNumber(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_number_eight, "method 'onClickNumber'");
    viewNumberEight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNumber(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_number_nine, "method 'onClickNumber'");
    viewNumberNine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNumber(clickedView);
      }
    });
    // Clear, delete and sign-in take no view argument, so their listeners ignore clickedView.
    view = Utils.findRequiredView(source, R.id.calc_number_clear, "method 'onClickClear'");
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_number_delete, "method 'onClickDelete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.calc_signin, "method 'onClickSignIn'");
    viewSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSignIn();
      }
    });
  }

  @Override
  public void unbind() {
    PinCalcView target = this.target;
    // A second unbind fails here before anything is touched, because the first call has already
    // nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the target's references to views it no longer owns once unbound.
    target.textViewResult = null;
    target.buttonClockIn = null;
    target.buttonClockOut = null;

    // Listeners are removed before the view fields are nulled, since the fields are the only
    // handle to those views here.
    viewClockIn.setOnClickListener(null);
    viewClockIn = null;
    viewClockOut.setOnClickListener(null);
    viewClockOut = null;
    viewNumberZero.setOnClickListener(null);
    viewNumberZero = null;
    viewNumberOne.setOnClickListener(null);
    viewNumberOne = null;
    viewNumberTwo.setOnClickListener(null);
    viewNumberTwo = null;
    viewNumberThree.setOnClickListener(null);
    viewNumberThree = null;
    viewNumberFour.setOnClickListener(null);
    viewNumberFour = null;
    viewNumberFive.setOnClickListener(null);
    viewNumberFive = null;
    viewNumberSix.setOnClickListener(null);
    viewNumberSix = null;
    viewNumberSeven.setOnClickListener(null);
    viewNumberSeven = null;
    viewNumberEight.setOnClickListener(null);
    viewNumberEight = null;
    viewNumberNine.setOnClickListener(null);
    viewNumberNine = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewSignIn.setOnClickListener(null);
    viewSignIn = null;
  }
}
