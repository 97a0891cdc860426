/*
 * Base for the rule kinds, wrapping one DbEventData record that subclasses and callers read and
 * edit through getters and setters; setDbEventData can swap the record. Static helpers turn an
 * event's type, action and speed into a name resource and an icon bitmap. Icons are drawn by
 * laying out a RuleActionView off screen and painting it into a bitmap, then kept in static nested
 * maps keyed by text, drawable id, action value and bold flag, separately for big and small sizes,
 * so each combination is drawn once per process and shared by all rules. Actions map to one-letter
 * codes 'A', 'W' and 'N' stored on the record.
 */
package pl.cysavo.pda.android.shared.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.async.ListItem;

import java.util.ArrayList;
import java.util.HashMap;

import app.bitmap.ResourceCache;
import app.bitmap2.BitmapUtils;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.rules.RuleActionView;

import pl.garbevio.m.comboclientmobile.model.CalcRecStateFeatures;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.DbEventData;
import pl.garbevio.m.comboclientmobile.model.NavServerType;

public abstract class RuleData implements ListItem {
  private static HashMap<Integer, HashMap<Integer, Bitmap>> colorBitmapsCache = new HashMap<Integer, HashMap<Integer, Bitmap>>();
  private static HashMap<Integer, HashMap<Integer, Bitmap>> scaledBitmapsCache = new HashMap<Integer, HashMap<Integer, Bitmap>>();
  /**
   * Small-icon cache nested by text value, drawable id, action value and bold flag; entries are
   * added on first request and this class never removes them.
   */
  private static HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Boolean, Bitmap>>>> generatedBitmaps = new HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Boolean, Bitmap>>>>();
  /**
   * Same layout for big icons, kept apart because small icons are scaled down and big ones are
   * not.
   */
  private static HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Boolean, Bitmap>>>> generatedBigBitmaps = new HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Boolean, Bitmap>>>>();

  private static int alarmColor = 0;
  private static int warningColor = 0;
  private static int virtualColor = 0;

  private static int[] sourceColors = new int[] { -51101131, -703176,
      -17480649, -17546185, -34323402, -28685750, -34323659,
      -34257866, -34323658, -24343412, -28290992, 33488896 };

  /**
   * Binds the text or drawable and the action to a RuleActionView, measures and lays it out at its
   * measured size, and draws it into an ARGB_8888 bitmap; small icons then pass through
   * BitmapUtils.scaleBitmap with 72, big ones are returned as drawn. colorId is an action value,
   * turned back into an action by GetClientRuleAction.
   */
  private static Bitmap createBitmap(final Context context, final String value,
      final int id, final int colorId, final boolean bold,
      final boolean bigViewType) {
    final RuleActionView ruleActionView = new RuleActionView(context, true);
    ruleActionView.bind(value, id, ClientRuleAction.GetClientRuleAction(colorId),
        bold);
    ruleActionView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    final Bitmap bitmap = Bitmap.createBitmap(ruleActionView.getMeasuredWidth(),
        ruleActionView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    ruleActionView.layout(0, 0, ruleActionView.getMeasuredWidth(),
        ruleActionView.getMeasuredHeight());
    ruleActionView.draw(canvas);

    if(!bigViewType) {
      return BitmapUtils.scaleBitmap(bitmap, 72.0F);
    } else {
      return bitmap;
    }
  }

  /**
   * Alarm maps to 'A', Warning to 'W', and any other action, Virtual, None or null included, to
   * 'N'; getAction reverses this, so Virtual reads back as None.
   */
  private static char getActionChar(ClientRuleAction action) {
    if (action == ClientRuleAction.Alarm) {
      return 'A';
    }
    if (action == ClientRuleAction.Warning) {
      return 'W';
    }
    return 'N';
  }

  /**
   * Takes an action value rather than a colour; anything but the Alarm and Warning values yields
   * the none colour.
   */
  public static int getActionColor(final Context context, int colorId) {
    if (colorId == ClientRuleAction.Alarm.getValue()) {
      return ResourceCache.getColor(context, ColorIds.colorAlarm);
    }

    if (colorId == ClientRuleAction.Warning.getValue()) {
      return ResourceCache.getColor(context, ColorIds.colorWarning);
    }

    return ResourceCache.getColor(context, ColorIds.colorNone);
  }

  /**
   * Same mapping keyed by the one-letter code kept in EventAction.
   */
  public static int getActionColor(final Context context, final char eventAction) {
    if (eventAction == 'A') {
      return ResourceCache.getColor(context, ColorIds.colorAlarm);
    }

    if (eventAction == 'W') {
      return ResourceCache.getColor(context, ColorIds.colorWarning);
    }

    return ResourceCache.getColor(context, ColorIds.colorNone);
  }

  public static String getActionString(Context context,
      ClientRuleAction action) {
    // Virtual and None share the "none" text; any other action, null included, gives an empty
    // string.
    if (action == ClientRuleAction.Alarm) {
      return context.getResources().getString(StringIds.stringAlarm);
    }
    if (action == ClientRuleAction.Warning) {
      return context.getResources().getString(StringIds.stringWarning);
    }
    if (action == ClientRuleAction.Virtual || action == ClientRuleAction.None) {
      return context.getResources().getString(StringIds.stringNone);
    }
    return "";
  }

  public static Bitmap getBitmap(Context context, int color, char eventType,
      char eventSpeedRelation, int eventSpeed, boolean corridorInside, boolean bigViewType) {
    // Chooses either text or a drawable id from the event type, then defers to the cached builder;
    // the color argument is an action value. Speed events show the number capped at 200, so 250
    // displays as "200", bold only for relation 'M'. Type '6' returns a fixed resource bitmap,
    // bypassing both the cache and the action colour, and corridor events pick the inside or
    // outside drawable by corridorInside.
    String value = "";
    int id = 0;
    boolean bold = false;
    switch (eventType) {
      case 'S':
        value = Integer.toString(Math.min(eventSpeed, 200));
        bold = eventSpeedRelation == 'M';
        break;
      case 'R':
        id = DrawableIds.drawableRota;
        break;
      case '2':
        id = DrawableIds.drawableAcceleration;
        break;
      case '3':
        id = DrawableIds.drawableBraking;
        break;
      case '4':
        id = DrawableIds.drawableSideForce;
        break;
      case '5':
        id = DrawableIds.drawableBumps;
        break;
      case '6':
        return ResourceCache.getBitmap(context, bigViewType ? DrawableIds.drawableTypeSixBig : DrawableIds.drawableTypeSixSmall);
      case '7':
        id = DrawableIds.drawableTypeSeven;
        break;
      case 'C':
        if (corridorInside) {
          id = DrawableIds.drawableCorridorInside;
        } else {
          id = DrawableIds.drawableCorridorOutside;
        }
        break;
      default:
        id = DrawableIds.drawableDefault;
    }
    return getBitmap(context, value, id, color, bold, bigViewType);
  }

  /**
   * Zero or several features give the default icon. Speeding shows the number, in alarm colour
   * unless suppressed. Drawn at the big size, as the event list's action icon.
   */
  public static Bitmap getBitmap(final Context context,
      final ArrayList<CalcRecStateFeatures> features, final int speed,
      final boolean supressAlarm) {
    String value = "";
    int id = 0;
    ClientRuleAction action = ClientRuleAction.None;
    // Only a single feature picks a specific icon; with supressAlarm true the speeding number
    // keeps action None and so the none colour.
    if (features.size() == 1) {
      switch (features.get(0)) {
        case CalcBumps:
          id = DrawableIds.drawableBumps;
          break;
        case CalcAccelaration:
          id = DrawableIds.drawableAcceleration;
          break;
        case CalcBraking:
          id = DrawableIds.drawableBraking;
          break;
        case CalcSideForce:
          id = DrawableIds.drawableSideForce;
          break;
        case CalcRota:
          id = DrawableIds.drawableRota;
          break;
        case CalcSpeeding:
          value = "" + speed;
          if (!supressAlarm) {
            action = ClientRuleAction.Alarm;
          }
          break;
        default:
          id = DrawableIds.drawableDefault;
      }
    } else {
      id = DrawableIds.drawableDefault;
    }
    return getBitmap(context, value, id, action.getValue(), false,
        true);
  }

  private static Bitmap getBitmap(final Context context, final String value,
      final int id, final int colorId, final boolean bold, final boolean bigViewType) {
    // Creates each missing map level before reading the next, so the final get finds every level;
    // a bitmap is built only when the bold key is absent, so asking twice for ("80", 0, Alarm
    // value, false) draws it once.
    HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Boolean, Bitmap>>>> cacheMap;
    if(bigViewType) {
      cacheMap = generatedBigBitmaps;
    } else {
      cacheMap = generatedBitmaps;
    }
    if (!cacheMap.containsKey(value)) {
      cacheMap
          .put(value, new HashMap<Integer, HashMap<Integer, HashMap<Boolean, Bitmap>>>());
    }
    if (!cacheMap.get(value).containsKey(id)) {
      cacheMap.get(value).put(id, new HashMap<Integer, HashMap<Boolean, Bitmap>>());
    }
    if (!cacheMap.get(value).get(id).containsKey(colorId)) {
      cacheMap.get(value).get(id)
          .put(colorId, new HashMap<Boolean, Bitmap>());
    }
    if (!cacheMap.get(value).get(id).get(colorId).containsKey(bold)) {
      cacheMap.get(value).get(id).get(colorId)
          .put(bold, createBitmap(context, value, id, colorId, bold, bigViewType));
    }
    return cacheMap.get(value).get(id).get(colorId).get(bold);
  }

  /**
   * Returns a string resource id, not text; for 'S' the relation decides, 'X' giving speeding, 'M'
   * speed and anything else the other-type name.
   */
  public static int getName(char eventType, char eventSpeedRelation) {
    switch (eventType) {
      case 'S':
        if (eventSpeedRelation == 'X') {
          return StringIds.stringSpeeding;
        } else if (eventSpeedRelation == 'M') {
          return StringIds.stringSpeed;
        } else {
          return StringIds.stringTypeOther;
        }
      case 'R':
        return StringIds.stringTypeRota;
      case '2':
        return StringIds.stringTypeTwo;
      case '3':
        return StringIds.stringTypeThree;
      case '4':
        return StringIds.stringTypeFour;
      case '5':
        return StringIds.stringTypeFive;
      case '6':
        return StringIds.stringTypeSix;
      case '7':
        return StringIds.stringTypeSeven;
      case 'B':
        return StringIds.stringTypeB;
      case 'C':
        return StringIds.stringTypeCorridor;
      default:
        return StringIds.stringTypeOther;
    }
  }

  /**
   * Record the instance getters and setters read and write directly; only IsCorridorInside,
   * isSpeed and isSpeeding check it for null.
   */
  protected DbEventData dbEventData;

  public RuleData(DbEventData dbEventData) {
    this.dbEventData = dbEventData;
  }

  public RuleData(final int objId, final String name, ClientRuleAction action) {
    // Starts from a fresh record with just object id, name and action code filled in.
    dbEventData = new DbEventData();
    this.dbEventData.EventObjId = objId;
    this.dbEventData.EventName = name;
    this.dbEventData.EventAction = getActionChar(action);
  }

  public String getName() {
    // Joins event name and complementary name with "/", so "Depot" and "Gate" give "Depot/Gate"; a
    // null or empty complement leaves the name alone.
    return dbEventData.EventName
        + (TextUtils.isEmpty(dbEventData.ComplementaryEventName) ? ""
            : "/" + dbEventData.ComplementaryEventName);
  }

  public ClientRuleAction getAction() {
    switch (dbEventData.EventAction) {
      case 'N':
        return ClientRuleAction.None;
      case 'A':
        return ClientRuleAction.Alarm;
      case 'W':
        return ClientRuleAction.Warning;
    }
    // Codes other than 'N', 'A' and 'W' also fall back to None.
    return ClientRuleAction.None;
  }

  public boolean IsCorridorInside() {
    // A negative EventDist marks the inside variant of a corridor; a null record gives false.
    return dbEventData != null && dbEventData.EventDist < 0;
  }

  public DbEventData getDbEventData() {
    return dbEventData;
  }

  public int getEventSpeed() {
    return dbEventData.EventSpeed;
  }

  public char getEventSpeedRelation() {
    return dbEventData.EventSpeedRelation;
  }

  @Override
  public long getId() {
    return dbEventData.EventId;
  }

  public NavServerType getNavServerType() {
    // The stored number indexes NavServerType.values(); a number at or past the enum's length
    // falls back to Default.
    return getDbEventData().EventNavServerType < NavServerType.values().length ? NavServerType.values()[getDbEventData().EventNavServerType]
        : NavServerType.Default;
  }

  public int getObjId() {
    return dbEventData.EventObjId;
  }

  public char getRuleType() {
    return dbEventData.EventType;
  }

  public boolean isNew() {
    // An id of zero or below counts as new.
    return getId() <= 0;
  }

  public boolean isSpeed() {
    // Both speed kinds share type 'S'; relation 'M' marks a speed rule here and 'X' a speeding
    // rule below, matching SpeedRuleData and SpeedingRuleData.
    return dbEventData != null && dbEventData.EventType == 'S'
        && dbEventData.EventSpeedRelation == 'M';
  }

  public boolean isSpeeding() {
    return dbEventData != null && dbEventData.EventType == 'S'
        && dbEventData.EventSpeedRelation == 'X';
  }

  @Override
  public boolean meetsCondition(CharSequence constraint) {
    // Case-insensitive substring search on the combined name, so "gate" matches "Depot/Gate"; an
    // empty constraint matches every rule.
    return getName().toUpperCase()
        .contains(constraint.toString().toUpperCase());
  }

  public void setAction(ClientRuleAction action) {
    this.dbEventData.EventAction = getActionChar(action);
  }

  public void setComplementaryName(String complementaryName) {
    this.dbEventData.ComplementaryEventName = complementaryName;
  }

  public void setDbEventData(DbEventData dbEventData) {
    this.dbEventData = dbEventData;
  }

  public void setId(final int id) {
    this.dbEventData.EventId = id;
  }

  public void setName(final String name) {
    this.dbEventData.EventName = name;
  }
}
