package com.bravevia.solution.model;

/**
 * The /find-user-id answer, JSON {"exist": true|false}; true means the public id is taken.
 */
public class UserFind {

    private boolean exist;

    public boolean isExist() {
        return exist;
    }
}
