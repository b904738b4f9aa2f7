/*
 * Supplies the navigation actions for three destinations: two carry no arguments, and the third,
 * ActionPrefDialog, carries one optional prefId value. A caller gets an ActionPrefDialog from
 * actionPrefDialog(), may call setPrefId, and hands it to navigation. Navigation then reads
 * getActionId and getArguments, and the prefId is written into a Bundle at that point.
 */
package me.hello.chatbot.allmsg;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import me.hello.chatbot.R;

public class NotiMain2FragmentDirections {
  /**
   * The private constructor means the class is used only through its static factory methods.
   */
  private NotiMain2FragmentDirections() {
  }

  @NonNull
  public static NavDirections actionAppListFragment() {
    // ActionOnlyNavDirections pairs the action id with an empty argument Bundle.
    return new ActionOnlyNavDirections(R.id.action_appListFragment);
  }

  @NonNull
  public static NavDirections actionTtsConfigFragment() {
    return new ActionOnlyNavDirections(R.id.action_ttsConfigFragment);
  }

  @NonNull
  public static ActionPrefDialog actionPrefDialog() {
    return new ActionPrefDialog();
  }

  public static class ActionPrefDialog implements NavDirections {
    /**
     * Holds the value under the key "prefId". A missing key means setPrefId was never called.
     * setPrefId rejects null, so the map never holds a null value.
     */
    private final HashMap arguments = new HashMap();

    private ActionPrefDialog() {
    }

    @NonNull
    public ActionPrefDialog setPrefId(@NonNull PrefDialogID prefId) {
      // The @NonNull annotation is not enforced at runtime, so this explicit check is what stops a
      // null prefId.
      if (prefId == null) {
        throw new IllegalArgumentException("Argument \"prefId\" is marked as non-null but was passed a null value.");
      }
      arguments.put("prefId", prefId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("prefId")) {
        PrefDialogID prefId = (PrefDialogID) arguments.get("prefId");
        // The branch is chosen by what PrefDialogID implements. If it is not Parcelable, a value
        // that was set goes through putSerializable.
        if (Parcelable.class.isAssignableFrom(PrefDialogID.class) || prefId == null) {
          __result.putParcelable("prefId", (Parcelable) Parcelable.class.cast(prefId));
        } else if (Serializable.class.isAssignableFrom(PrefDialogID.class)) {
          __result.putSerializable("prefId", (Serializable) Serializable.class.cast(prefId));
        } else {
          throw new UnsupportedOperationException(PrefDialogID.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        // When no prefId was set, the destination still receives DEVICE_STATE.
        __result.putSerializable("prefId", PrefDialogID.DEVICE_STATE);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_prefDialog;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public PrefDialogID getPrefId() {
      // Returns null if setPrefId was never called, even though getArguments would send
      // DEVICE_STATE.
      return (PrefDialogID) arguments.get("prefId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPrefDialog that = (ActionPrefDialog) object;
      // An action whose prefId was set to DEVICE_STATE is not equal to one with no prefId set,
      // even though both produce the same Bundle.
      if (arguments.containsKey("prefId") != that.arguments.containsKey("prefId")) {
        return false;
      }
      if (getPrefId() != null ? !getPrefId().equals(that.getPrefId()) : that.getPrefId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // An unset prefId counts as 0, so the hash becomes 31 * 31 + actionId, that is 961 +
      // actionId.
      result = 31 * result + (getPrefId() != null ? getPrefId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPrefDialog(actionId=" + getActionId() + "){"
          + "prefId=" + getPrefId()
          + "}";
    }
  }
}
