/*
 * Moves a Week through an Android Parcel by writing its first day and its list of days and reading
 * them back in the same order. An IdentityCollection gives each instance an integer id: the first
 * time an object is written its fields follow the id, and any later reference to the same object
 * writes only the id. read mirrors this, returning the already built object for a known id and
 * rejecting an id still reserved while its object is being built. The list entries are handled the
 * same way by Parent_n$$Parcelable, which shares the same identity map.
 */
package at.DS.mobilecis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Week$$Parcelable implements Parcelable, ParcelWrapper<Week> {

  private Week week$$0;

  public Week$$Parcelable(Week week$$2) {
    week$$0 = week$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    // Each top-level write starts with a fresh identity map, so ids only deduplicate within one
    // parcel.
    write(week$$0, parcel$$2, flags, new IdentityCollection());
  }

  public static void write(Week week$$1, Parcel parcel$$3, int flags, IdentityCollection identityMap$$1) {
    // getKey returns -1 for an object not yet written; a known object is written as its id alone.
    int identity$$1 = identityMap$$1.getKey(week$$1);
    if (identity$$1 != -1) {
      parcel$$3.writeInt(identity$$1);
    } else {
      identity$$1 = identityMap$$1.put(week$$1);
      parcel$$3.writeInt(identity$$1);
      // The Date goes in as a Serializable, and read takes it out with readSerializable in the
      // same position.
      parcel$$3.writeSerializable(week$$1.getFirstDay());
      if (week$$1.getDays() == null) {
        // -1 marks a null list, so read can tell null apart from an empty list, which is written
        // as size 0.
        parcel$$3.writeInt(-1);
      } else {
        parcel$$3.writeInt(week$$1.getDays().size());
        for (Parent_n parent_n : week$$1.getDays()) {
          Parent_n$$Parcelable.write(parent_n, parcel$$3, flags, identityMap$$1);
        }
      }
    }
  }

  @Override
  public Week getParcel() {
    return week$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static Week read(Parcel parcel$$5, IdentityCollection identityMap$$2) {
    int identity$$4 = parcel$$5.readInt();
    if (identityMap$$2.containsKey(identity$$4)) {
      // A reserved id means this Week is still being built higher up the read, so returning it
      // would hand out an incomplete object.
      if (identityMap$$2.isReserved(identity$$4)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Week) identityMap$$2.get(identity$$4);
    } else {
      // The reserved key lets any nested read that meets this Week's id detect the loop.
      int key$$1 = identityMap$$2.reserve();
      Week week$$3 = new Week();
      identityMap$$2.put(key$$1, week$$3);
      Date firstDay$$1 = (Date)parcel$$5.readSerializable();
      week$$3.setFirstDay(firstDay$$1);
      int int$$3 = parcel$$5.readInt();
      ArrayList<Parent_n> list$$3;
      if (int$$3 < 0) {
        list$$3 = null;
      } else {
        list$$3 = new ArrayList<Parent_n>(int$$3);
        for (int int$$2 = 0; int$$2 < int$$3; int$$2++) {
          Parent_n parent_n$$2;
          parent_n$$2 = Parent_n$$Parcelable.read(parcel$$5, identityMap$$2);
          list$$3.add(int$$2, parent_n$$2);
        }
      }
      week$$3.setDays(list$$3);
      // Records the finished Week under the id from the stream so later references to that id
      // return the same object.
      identityMap$$2.put(identity$$4, week$$3);
      return week$$3;
    }
  }

  public static final Parcelable.Creator<Week$$Parcelable> CREATOR = new Parcelable.Creator<Week$$Parcelable>() {
    @Override
    public Week$$Parcelable createFromParcel(Parcel parcel$$1) {
      // The creator reads with a new identity map, matching the fresh map used in writeToParcel.
      return new Week$$Parcelable(read(parcel$$1, new IdentityCollection()));
    }

    @Override
    public Week$$Parcelable[] newArray(int size) {
      return new Week$$Parcelable[size];
    }
  };
}
