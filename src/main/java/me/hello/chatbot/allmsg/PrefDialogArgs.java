/*
 * Holds the prefId argument for a destination and converts it to and from a Bundle and a
 * SavedStateHandle. fromBundle and fromSavedStateHandle read the value: they substitute
 * DEVICE_STATE when the key is absent and reject a key that is present but null. toBundle and
 * toSavedStateHandle write the value back, applying the same default. Builder starts empty or from
 * a copy of an existing instance's map, and build hands that map to the private constructor, which
 * copies it.
 */
package me.hello.chatbot.allmsg;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class PrefDialogArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private PrefDialogArgs() {
  }

  /**
   * Copies the entries, so later setPrefId calls on the Builder do not change an instance already
   * built.
   */
  private PrefDialogArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PrefDialogArgs fromBundle(@NonNull Bundle bundle) {
    PrefDialogArgs __result = new PrefDialogArgs();
    // Lets the Bundle load app classes with this class's loader when it unmarshals the stored
    // value.
    bundle.setClassLoader(PrefDialogArgs.class.getClassLoader());
    if (bundle.containsKey("prefId")) {
      // A present key whose type is neither Parcelable nor Serializable raises
      // UnsupportedOperationException instead of being read.
      if (Parcelable.class.isAssignableFrom(PrefDialogID.class) || Serializable.class.isAssignableFrom(PrefDialogID.class)) {
        PrefDialogID prefId = (PrefDialogID) bundle.get("prefId");
        // A key that is present but null is an error, whereas a missing key falls back to the
        // default below.
        if (prefId == null) {
          throw new IllegalArgumentException("Argument \"prefId\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("prefId", prefId);
      } else {
        throw new UnsupportedOperationException(PrefDialogID.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // Because of this default, an instance made by fromBundle always returns a non-null
      // getPrefId.
      __result.arguments.put("prefId", PrefDialogID.DEVICE_STATE);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PrefDialogArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
    PrefDialogArgs __result = new PrefDialogArgs();
    // Follows the same rules as fromBundle: an absent key gives DEVICE_STATE and a present null is
    // rejected. There is no class loader step here.
    if (savedStateHandle.contains("prefId")) {
      PrefDialogID prefId = (PrefDialogID) savedStateHandle.get("prefId");
      if (prefId == null) {
        throw new IllegalArgumentException("Argument \"prefId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("prefId", prefId);
    } else {
      __result.arguments.put("prefId", PrefDialogID.DEVICE_STATE);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public PrefDialogID getPrefId() {
    // Null is possible only for an instance built from a Builder on which setPrefId was never
    // called.
    return (PrefDialogID) arguments.get("prefId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // A missing key is written as DEVICE_STATE, so fromBundle(toBundle()) gives back DEVICE_STATE,
    // not null.
    if (arguments.containsKey("prefId")) {
      PrefDialogID prefId = (PrefDialogID) arguments.get("prefId");
      if (Parcelable.class.isAssignableFrom(PrefDialogID.class) || prefId == null) {
        __result.putParcelable("prefId", (Parcelable) Parcelable.class.cast(prefId));
      } else if (Serializable.class.isAssignableFrom(PrefDialogID.class)) {
        __result.putSerializable("prefId", (Serializable) Serializable.class.cast(prefId));
      } else {
        throw new UnsupportedOperationException(PrefDialogID.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.putSerializable("prefId", PrefDialogID.DEVICE_STATE);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // Mirrors toBundle, writing the value into a new SavedStateHandle with the same default.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("prefId")) {
      PrefDialogID prefId = (PrefDialogID) arguments.get("prefId");
      if (Parcelable.class.isAssignableFrom(PrefDialogID.class) || prefId == null) {
        __result.set("prefId", (Parcelable) Parcelable.class.cast(prefId));
      } else if (Serializable.class.isAssignableFrom(PrefDialogID.class)) {
        __result.set("prefId", (Serializable) Serializable.class.cast(prefId));
      } else {
        throw new UnsupportedOperationException(PrefDialogID.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.set("prefId", PrefDialogID.DEVICE_STATE);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PrefDialogArgs that = (PrefDialogArgs) object;
    // Compares whether the key is present as well as its value. A Builder-built instance with no
    // prefId therefore differs from fromBundle of an empty Bundle, which holds DEVICE_STATE.
    if (arguments.containsKey("prefId") != that.arguments.containsKey("prefId")) {
      return false;
    }
    if (getPrefId() != null ? !getPrefId().equals(that.getPrefId()) : that.getPrefId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // A null prefId hashes to 31; any other value hashes to 31 + prefId.hashCode().
    result = 31 * result + (getPrefId() != null ? getPrefId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PrefDialogArgs{"
        + "prefId=" + getPrefId()
        + "}";
  }

  /**
   * Accumulates arguments in its own map and validates each setter call. build does not fill in
   * DEVICE_STATE.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(@NonNull PrefDialogArgs original) {
      // Starts from a copy of the original's map, so changing the Builder leaves the original
      // unchanged.
      this.arguments.putAll(original.arguments);
    }

    public Builder() {
    }

    @NonNull
    public PrefDialogArgs build() {
      // If setPrefId was never called, the result's getPrefId is null, while its toBundle still
      // writes DEVICE_STATE.
      PrefDialogArgs result = new PrefDialogArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setPrefId(@NonNull PrefDialogID prefId) {
      // The annotation is not enforced at runtime, so this check keeps null out of the map.
      if (prefId == null) {
        throw new IllegalArgumentException("Argument \"prefId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("prefId", prefId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public PrefDialogID getPrefId() {
      // Returns null until setPrefId is called or a value is copied from an original.
      return (PrefDialogID) arguments.get("prefId");
    }
  }
}
