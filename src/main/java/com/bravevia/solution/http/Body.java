/*
 * Plain holders of request fields, set once in their constructors: a withdrawal amount with a
 * number, and a game coin amount with a type.
 */
package com.bravevia.solution.http;

public class Body {
    public static class Withdraw{
        int amount;
        String number;
        public Withdraw(int amount,String number){
            this.amount=amount;
            this.number=number;
        }
    }

    public static class GameBody{
        double coins;
        String  type;

        public GameBody(double coins,String  type){
            this.coins=coins;
            this.type=type;
        }
    }

}
