/*
 * Boolean expression tree over a list of input values. A leaf tests one input by Id, and a
 * relation node combines its Items with OR or AND; Evaluate is the public entry and delegates to
 * evaluate.
 */
package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ObjInputMapElement
  implements Serializable
{
  public Integer Type;
  public Integer Relation;
  public Integer Id;

  public ArrayList<ObjInputMapElement> Items;

  /**
   * Maps 0 and 1 to the constants; any other integer gives null.
   */
  public enum ElementType
  {
    Value,
    Relation;

    public static ElementType fromInteger(int value) {
      switch (value) {
        case 0:
          return Value;
        case 1:
          return Relation;
      }
      return null;
    }
  }

  public enum ItemsRelation
  {
    OR,
    AND;

    public static ItemsRelation fromInteger(int value) {
      switch (value) {
        case 0:
          return OR;
        case 1:
          return AND;
      }
      return null;
    }
  }

  /**
   * A null Type counts as a leaf. With values [0, 1], Id 1 is true, Id 0 is false, and Id 5 is
   * false because it is out of range. CONST_TRUE and CONST_FALSE are checked before any indexing.
   * A Relation other than 0 falls to AND. Empty Items give false for OR and true for AND, every
   * child is evaluated without short-circuiting, and a relation node with null Relation or null
   * Items is false.
   */
  protected boolean evaluate(ArrayList<Integer> values)
  {
    if (Type == null || ElementType.fromInteger(Type) == ElementType.Value)
    {
      if (Id != null && Id == ObjInputMapData.DeviceInput.CONST_TRUE.getValue())
        return true;
      if (Id != null && Id == ObjInputMapData.DeviceInput.CONST_FALSE.getValue())
        return false;
      else if (Id != null && values.size() > Id && values.get(Id) > 0)
        return true;
    }
    else if (Relation != null && Items != null)
    {
      if (ItemsRelation.fromInteger(Relation) == ItemsRelation.OR)
      {
        boolean result = false;
        for (int i = 0; i < Items.size(); i++)
        {
          result |= Items.get(i).evaluate(values);
        }
        return result;
      }
      else
      {
        boolean result = true;
        for (int i = 0; i < Items.size(); i++)
        {
          result &= Items.get(i).evaluate(values);
        }
        return result;
      }
    }

    return false;
  }

  public boolean Evaluate(ArrayList<Integer> values)
  {
    return evaluate(values);
  }
}
