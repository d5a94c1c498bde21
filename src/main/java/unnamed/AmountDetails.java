/*
 * Read-only holder for a payment's money breakdown: base amount, surcharge, tip and total due,
 * with a currency code and a reference string. It has getters only and does no arithmetic, so
 * totalDue is never derived from the other amounts here.
 */
package unnamed;

import com.talnorio.androidclient.model.BaseModel;

import java.math.BigDecimal;

public class AmountDetails extends BaseModel {
  private BigDecimal surcharge;
  private String reference;
  private BigDecimal tipAmount;
  private BigDecimal totalDue;
  private BigDecimal amount;
  private String currency;

  public BigDecimal getAmount() {
    return amount;
  }

  public String getCurrency() {
    return currency;
  }

  public BigDecimal getSurcharge() {
    return surcharge;
  }

  public String getReference() {
    return reference;
  }

  public BigDecimal getTipAmount() {
    return tipAmount;
  }

  public BigDecimal getTotalDue() {
    return totalDue;
  }
}
