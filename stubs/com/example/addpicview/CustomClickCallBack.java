// Stand-in for the addpicview demo module (not served): told when the "add" cell of an AddPicView is tapped.
package com.example.addpicview;

public interface CustomClickCallBack {
    void customAddClick();
}
