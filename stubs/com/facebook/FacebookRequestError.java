// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): why a graph request failed.
package com.facebook;

public class FacebookRequestError {

    /**
     * Only two categories here; the SDK has more.
     */
    public enum Category {
        THROTTLING,
        OTHER
    }

    private final Category category;

    FacebookRequestError(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
