// Stand-in for the security SDK's face recording API (com.baidu.sofire.ac): a recording session
// that the face UI drives. Results of the int calls: 1 done, below 0 refused.
package com.baidu.sofire.ac;

public interface IVideoRecordProcess {
    void prepare();

    int startRecord();

    int stopRecord();

    int cancelRecord();

    int release();
}
