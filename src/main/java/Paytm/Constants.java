package Paytm;

@SuppressWarnings("ucd")
class Constants {

    enum ErrorType{

        None(0),
        DeviceNotAvailable(1100),
        Timeout(1101),  //When response data received back from Device is null
        InvalidChecksum(1102),  //Received Checksum and Computed Checksum is unequal
        GenericError(1103);  //Generic Error
        private int val;

        ErrorType(int val){
            this.val=val;

        }
        public int getIntVal(){
            return val;
        }
    }

    //Commands for processing requests
    enum Command
    {
        None(0),
        process_transaction(01),
        void_transaction(02),
        cancel_transaction(03),
        status_query(04),
        connection_check(05),
        print_receipt(06);

        private int val;
        Command(int value){
            this.val=value;
        }
        public int getIntVal() {
            return val;
        }
    }

}
