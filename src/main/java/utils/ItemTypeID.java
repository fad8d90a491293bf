/*
 * Get and set access to an integer type ID on an implementing object.
 */
package utils;

public interface ItemTypeID {
    int getTypeID();
    void setTypeID(int value);
}
