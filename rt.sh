#!/bin/bash
# runs RentJobsTest (optionally one method), retrying when another helper holds the server port
cd /tmp/h_rent
T=RentJobsTest${1:+#$1}
for n in 1 2 3 4 5 6; do
  mvn -o -q test -Dtest="$T" > /tmp/h_rent_t.log 2>&1
  grep -q "Address already in use" target/surefire-reports/apptest.RentJobsTest.txt || break
  sleep $((RANDOM%10+5))
done
sed -n 4,14p target/surefire-reports/apptest.RentJobsTest.txt; grep -n "ERROR\]" /tmp/h_rent_t.log | head
