package com.safenetinc.luna;

/** Stand-in for the Luna SA 5 client's user roles (vendor class): the one role the code logs in with. */
public enum UserRole {
	LIMITED_USER
}
