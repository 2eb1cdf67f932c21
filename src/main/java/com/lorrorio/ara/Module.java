/*
 * Holds one module's name, status, address and state strings, set once by the constructor.
 */
package com.lorrorio.ara;

class Module {
    String Name;
    String Status;
    String Address;
    String State;

    Module(String name, String status, String address, String state) {
        Name = name;
        Status = status;
        Address = address;
        State = state;
    }
}
