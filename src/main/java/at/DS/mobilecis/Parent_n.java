/*
 * Bean holding a date and rows of string lists; BEAN serialization makes Parceler copy it through
 * these getters and setters, as the generated wrapper does.
 */
package at.DS.mobilecis;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
class Parent_n {
    private Date mTitle;
    private List<List<String>> mArrayChildren;

    public Parent_n() {
    }

    public Date getTitle() {
        return mTitle;
    }

    public void setTitle(Date mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Formats the abbreviated weekday then day.month.year in the default locale; mTitle must be
     * set, because formatting null throws.
     */
    public String getTitleText() {
        SimpleDateFormat sdf = new SimpleDateFormat("EE dd.MM.yyyy");

        return sdf.format(mTitle);
    }

    public List<List<String>> getArrayChildren() {
        return mArrayChildren;
    }

    public void setArrayChildren(List<List<String>> mArrayChildren) {
        this.mArrayChildren = mArrayChildren;
    }

}
