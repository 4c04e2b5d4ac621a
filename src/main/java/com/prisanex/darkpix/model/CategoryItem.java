/*
 * Plain holder for a category's image name and display name, which CategoryAdapter binds to a row.
 */
package com.prisanex.darkpix.model;

public class CategoryItem {

    private String categoryImage;
    private String categoryName;

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
