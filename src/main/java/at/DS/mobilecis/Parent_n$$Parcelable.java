/*
 * Flattens a Parent_n into an Android Parcel and rebuilds it, wrapped so it can be passed wherever
 * a Parcelable is expected. The writer emits an identity id, then the nested string lists as
 * count-prefixed sequences, then the title Date as a serializable. An IdentityCollection maps
 * instances to ids, so an instance seen before is written as its id only and the reader hands back
 * the object it built earlier. write and read must keep the same field order and encoding.
 */
package at.DS.mobilecis;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Parent_n$$Parcelable
    implements Parcelable, ParcelWrapper<at.DS.mobilecis.Parent_n>
{

    private at.DS.mobilecis.Parent_n parent;

    public Parent_n$$Parcelable(at.DS.mobilecis.Parent_n parentN) {
        parent = parentN;
    }

    public int describeContents() {
        // Zero declares that the parcel carries no special objects such as file descriptors.
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // A fresh identity map for each top-level write means ids are shared only within this one
        // parcel.
        write(parent, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(at.DS.mobilecis.Parent_n parentN, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // -1 means this instance has not been written into the current parcel yet.
        int identity = identityMap.getKey(parentN);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The newly assigned id is written before the fields, matching read, which takes the
            // id first and registers the object under it.
            parcel.writeInt(identityMap.put(parentN));
            if (parentN.getArrayChildren() == null) {
                // -1 encodes a null list, which keeps it distinct from an empty list written as 0.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(parentN.getArrayChildren().size());
                for (java.util.Iterator outerIterator = parentN.getArrayChildren().iterator(); outerIterator.hasNext();) {
                    // Raw casts: each child must be a List of Strings, otherwise a
                    // ClassCastException is thrown here.
                    java.util.List child = (java.util.List)outerIterator.next();
                    if (child == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(child.size());
                        java.util.Iterator iterator = child.iterator();
                        while (iterator.hasNext()) {
                            String value = (String)iterator.next();
                            parcel.writeString(value);
                        }
                    }
                }
            }
            // The title comes after all lists, and read consumes it in the same position.
            parcel.writeSerializable(parentN.getTitle());
        }
    }

    public at.DS.mobilecis.Parent_n getParcel() {
        return parent;
    }

    public static at.DS.mobilecis.Parent_n read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A reserved id belongs to an object still being built, so meeting it again means the
        // reference graph loops back on itself.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (at.DS.mobilecis.Parent_n) identityMap.get(identity);
        } else {
            // The slot is reserved and filled with the empty object before its fields are read, so
            // nested references to it can be resolved.
            int reservation = identityMap.reserve();
            at.DS.mobilecis.Parent_n parentN = new at.DS.mobilecis.Parent_n ();
            identityMap.put(reservation, parentN);
            int outerCount = parcel.readInt();
            java.util.ArrayList outerList = null;
            // A negative count leaves the list null; 0 gives an empty list; each inner count is
            // treated the same way.
            if (outerCount >= 0) {
                outerList = new java.util.ArrayList(outerCount);
                for(int i = 0; i < outerCount; i++) {
                    int innerCount = parcel.readInt();
                    java.util.ArrayList innerList = null;
                    if (innerCount >= 0) {
                        innerList = new java.util.ArrayList(innerCount);
                        for(int j = 0; j < innerCount; j++) {
                            innerList.add(parcel.readString());
                        }
                    }
                    outerList.add(innerList);
                }
            }
            parentN.setArrayChildren(outerList);
            parentN.setTitle((java.util.Date) parcel.readSerializable());
            // The finished object is also stored under the id read from the parcel, so later
            // back-references in this parcel return it.
            identityMap.put(identity, parentN);
            return parentN;
        }
    }

    public static final android.os.Parcelable.Creator<at.DS.mobilecis.Parent_n$$Parcelable> CREATOR = new android.os.Parcelable.Creator<at.DS.mobilecis.Parent_n$$Parcelable>()
    {


        public at.DS.mobilecis.Parent_n$$Parcelable createFromParcel(android.os.Parcel parcel) {
            // Each unparcel starts with an empty identity map, matching the fresh map used in
            // writeToParcel.
            return new at.DS.mobilecis.Parent_n$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public at.DS.mobilecis.Parent_n$$Parcelable[] newArray(int size) {
            return new at.DS.mobilecis.Parent_n$$Parcelable[size];
        }

    }
    ;

}
